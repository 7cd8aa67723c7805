// Stand-in for the auto image slider library (not served by any registry): how a page
// change is animated.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
