/*
 * Inflates the view_pager layout and, for positions 0 to 4, sets one of five drawables on its
 * image view. The image view is hidden with GONE, so the chosen image is not shown.
 */
package com.calvitix.lover.view.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvitix.lover.R;

public class OneFragment extends Fragment {
    /**
     * The chosen page, set only through the one-argument constructor.
     */
    private int position;

    /**
     * The system uses this constructor when it recreates the fragment, and position then stays 0.
     */
    public OneFragment(){}

    public OneFragment(int position) {
        this.position = position;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager,null);

        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        imageView.setVisibility(View.GONE);
        // Positions outside 0 to 4 leave the image view without a drawable being set here.
        switch (position) {
            case 0:
                imageView.setImageResource(R.drawable.images_one);
                break;
            case 1:
                imageView.setImageResource(R.drawable.images_two);
                break;
            case 2:
                imageView.setImageResource(R.drawable.images_three);
                break;
            case 3:
                imageView.setImageResource(R.drawable.images_four);
                break;
            case 4:
                imageView.setImageResource(R.drawable.images_five);
                break;
            default:
                break;
        }
        return view;

    }

}
