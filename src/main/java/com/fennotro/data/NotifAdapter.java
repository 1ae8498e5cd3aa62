/*
 * Builds one row view for each notification in a list. getView inflates the row layout and fills
 * the date, title and HTML-rendered body from the Notif at that position, then starts an image
 * download when the notification has an image URL. The backing list is the same ArrayList handed
 * to the ArrayAdapter superclass, so changes to it appear once the adapter is told to refresh.
 * Each row gets a freshly chosen random accent color, applied to its border, background, icon tint
 * and dividers.
 */
package com.fennotro.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.util.ArrayList;
import java.util.Random;

public class NotifAdapter extends ArrayAdapter<Notif> {

    private Context context;
    private int resource;
    private ArrayList<Notif> list;

    public NotifAdapter(Context context, int resource, ArrayList<Notif> lst) {
        super(context, resource, lst);
        this.context = context;
        this.resource = resource;
        this.list = lst;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated on every call and convertView is never reused, so every row is
        // rebound from scratch. Passing a null parent means the root's layout parameters are not
        // resolved against the list.
        @SuppressLint({"ViewHolder", "InflateParams"}) View view = inflater.inflate(resource, null);

        RoundRectView notif_layout = view.findViewById(R.id.notif_layout);
        View background = view.findViewById(R.id.background);
        ImageView imageView = view.findViewById(R.id.imageView);
        View vertical_divider = view.findViewById(R.id.vertical_divider);
        TextView tvNotificationDate = view.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = view.findViewById(R.id.tvNotificationBody);
        LinearLayout image_layout = view.findViewById(R.id.image_layout);
        View horizontal_divider = view.findViewById(R.id.horizontal_divider);
        ImageView ivNotificationImage = view.findViewById(R.id.ivNotificationImage);

        Notif n = list.get(position);

        tvNotificationDate.setText(n.getNotif_date());
        tvNotificationTitle.setText(n.getNotif_title());
        tvNotificationBody.setText(Global.getHtmlText(n.getNotif_body()));

        String image_url = n.getNotif_image();

        // An empty URL hides the whole image section and any other value starts a download, so the
        // URL must not be null.
        if (!image_url.equals("")) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivNotificationImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso holds its Target only weakly, so tagging the ImageView keeps this anonymous
            // target reachable until the bitmap arrives. On failure the image view stays as
            // inflated.
            ivNotificationImage.setTag(target);
            new Handler(Looper.getMainLooper())
                    .post(() -> Picasso.get().load(image_url).into(target));
        } else {
            image_layout.setVisibility(View.GONE);
        }

        // The color is picked anew each time a row is built, so the same notification can change
        // color whenever the list redraws it.
        Random random = new Random();
        int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));

        notif_layout.setBorderColor(color);
        background.setBackgroundColor(color);
        imageView.setColorFilter(color);
        vertical_divider.setBackgroundColor(color);
        horizontal_divider.setBackgroundColor(color);

        return view;
    }
}
