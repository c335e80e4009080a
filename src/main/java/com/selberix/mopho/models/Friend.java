package com.selberix.mopho.models;

/**
 * A Friend class that extends the user object. For now it is just a user.
 */
public class Friend extends User {

}
