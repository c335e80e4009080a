/*
 * Empty result type; it declares no fields or methods.
 */
package com.selberix.mopho.api;

public class PlaceDetailsApiResult {
}
