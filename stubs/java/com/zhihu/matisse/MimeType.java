// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse; Matisse is not served in a
// form with the fork's members): the kinds of media the picker lists.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Matisse has one constant per format, such as JPEG or MP4.
 */
public enum MimeType {
    IMAGE,
    VIDEO;

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
