/*
 * Holds two TextProperty values, one labelled current and one next.
 */
package com.ixvofen.pinreel.objects;

import com.ixvofen.pinreel.properties.TextProperty;

public class CurrentNextTextproperty {
    public TextProperty current;
    public TextProperty next;
}
