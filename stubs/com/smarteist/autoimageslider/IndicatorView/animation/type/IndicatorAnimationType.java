// Stand-in for the auto image slider library (not served by any registry): how the page
// indicator is animated.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    DROP
}
