// Stand-in for the carousel library's view (not served here): a horizontal pager of pages inflated from app:resource and bound through the listener.
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CarouselView extends HorizontalScrollView {
    private final LinearLayout pages;
    private int resource;
    private int size;
    private CarouselViewListener listener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("resource")) {
                resource = attrs.getAttributeResourceValue(i, 0);
            }
        }
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates and binds every page at once in a plain scroll view; the library's view recycles
     * pages and adds indicators and auto-play.
     */
    public void show() {
        pages.removeAllViews();
        for (int i = 0; i < size; i++) {
            View page = LayoutInflater.from(getContext()).inflate(resource, pages, false);
            pages.addView(page);
            if (listener != null) {
                listener.onBindView(page, i);
            }
        }
    }
}
