package com.selberix.mopho.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is one object from a mopho upload response. It is a nice example of the application of the Gson
 * library.
 */
public class Upload {

    // name of the file field
    public String file_field;

    // fields, with keys and values that you have to send along with your upload.
    public Map<String, String> fields = new HashMap<String, String>();

    // a URL that you POST to
    public String url;

    // this is a 2 element list of integer pixel sizes
    // width and height of the largest displayable photo.
    public List<Integer> max_dimensions = new ArrayList<Integer>();

    /**
     * Gson fills these fields. The map and list start empty, so a response without them gives
     * empty collections rather than null.
     */
    public Upload() {
    }
}
