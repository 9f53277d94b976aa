/*
 * Inflates one intro slide and shows the text from its arguments. When a listener was set before
 * the view was created, it also reveals the next button and wires it to that listener. The
 * listener sits in a plain field, not in the arguments, so only setListener supplies it.
 */
package id.dorvetor.tell.support.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.pager.listener.SliderNextListener;
import id.dorvetor.tell.support.view.KivoTextView;

/**
 * One intro page showing the "data" argument. A page given a listener shows the next button,
 * which reports to it.
 */
public final class SliderPageFragment extends Fragment {
    private SliderNextListener listener;

    public final void setListener(SliderNextListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if no arguments were set. SliderFragmentAdapter always sets
        // them, including the "data" text.
        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        ((KivoTextView) view.findViewById(R.id.slideTextView)).setText(requireArguments().getString("data"));
        // The check runs only while the view is built. A listener set after that has no effect
        // until the view is created again.
        if (listener != null) {
            View nextButton = view.findViewById(R.id.slideNextButton);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View it) {
                    // The field is read when the button is tapped, so the listener used is the one
                    // held at that moment.
                    listener.onNext();
                }
            });
        }
        return view;
    }
}
