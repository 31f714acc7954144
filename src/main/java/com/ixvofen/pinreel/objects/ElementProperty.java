/*
 * Pairs an AnimationElement with one Property as public fields.
 */
package com.ixvofen.pinreel.objects;

import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.properties.Property;

public class ElementProperty {
    public AnimationElement element;
    public Property property;
}
