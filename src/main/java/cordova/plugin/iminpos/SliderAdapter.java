/*
 * Supplies slides to the auto image slider. Each slide inflates a layout holding one ImageView and
 * shows a decoded bitmap when the bitmap array is non-empty, or a drawable resource id otherwise.
 * getCount and onBindViewHolder apply the same test, so every bound position indexes the array
 * whose length was reported.
 */
package cordova.plugin.iminpos;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import capacitor.android.plugins.R;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapter extends
        SliderViewAdapter<SliderAdapter.SliderViewHolder> {

    private int[] images;
    public Bitmap[] bitmaps;

    public SliderAdapter(Bitmap[] bitmaps,int[] images) {
        this.bitmaps = bitmaps;
        this.images = images;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_layout, null);
        return new SliderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        // A null or empty bitmap array switches every slide to the drawable ids; the two arrays
        // are never mixed.
        if(this.bitmaps != null && bitmaps.length > 0) {
            viewHolder.imageView.setImageBitmap(this.bitmaps[position]);
        } else {
            viewHolder.imageView.setImageResource(images[position]);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getCount() {
        // decoded bitmaps take precedence over the bundled images
        if(bitmaps != null && bitmaps.length > 0) {
            return bitmaps.length;
        } else {
            return images.length;
        }
    }

    public class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        private ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain a view with id image, which every bind writes to.
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
