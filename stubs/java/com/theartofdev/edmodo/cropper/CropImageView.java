/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper, not served by any
 * registry): only the guideline setting that CropImage.ActivityBuilder takes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
