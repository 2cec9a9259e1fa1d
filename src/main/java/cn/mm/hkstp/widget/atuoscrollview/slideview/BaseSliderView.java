package cn.mm.hkstp.widget.atuoscrollview.slideview;

/**
 * A page of an image slider; screens that show sliders listen for taps on a page.
 */
public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
