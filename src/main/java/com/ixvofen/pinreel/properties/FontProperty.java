/*
 * Stores an image reference string given at construction and an int font that starts at 0.
 */
package com.ixvofen.pinreel.properties;

public class FontProperty extends Property {
    public int font;
    public String imageRef;

    public FontProperty(String imageRef){
        this.imageRef =imageRef;
    }
}
