/*
 * Holds a mutable list of Picture objects, empty on construction.
 */
package net.dormevia.nasaapod.models;

import java.util.ArrayList;
import java.util.List;

public class Catalog {

    public List<Picture> pictures = new ArrayList<Picture>();
}
