/*
 * Plays slide animations on a view and can notify a ClickListener when they finish. slideIn loads
 * bottom_to_up, starts it and makes the view VISIBLE; slideOut loads up_to_bottom, starts it and
 * sets the view GONE. Visibility changes right after startAnimation, not when the animation ends,
 * so the view's final state is set while the animation runs. The two nested listener classes only
 * forward onAnimationEnd to the ClickListener's onSelected.
 */
package id.dorvetor.tell.support.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.listener.ClickListener;

public final class AnimationHelper {
    /**
     * The one Animations object callers share, built through the marker constructor.
     */
    public static final Animations animations = new Animations(null);

    public static final class Animations {
        private Animations() {
        }

        /**
         * Public entry for Kotlin's synthetic constructor; the marker is ignored and construction
         * delegates to the private constructor.
         */
        public Animations(DefaultConstructorMarker marker) {
            this();
        }

        public final void slideIn(Context context, View view, ClickListener clickListener) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(view, "view");
            Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_to_up);
            // With a null listener no animation listener is attached, so nothing runs when the
            // animation ends.
            if (clickListener != null) {
                loadAnimation.setAnimationListener(new SlideInEndListener(loadAnimation, clickListener));
            }
            view.startAnimation(loadAnimation);
            view.setVisibility(0);
        }

        public final void slideOut(Context context, View view, ClickListener clickListener) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(view, "view");
            Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.up_to_bottom);
            if (clickListener != null) {
                loadAnimation.setAnimationListener(new SlideOutEndListener(loadAnimation, clickListener));
            }
            view.startAnimation(loadAnimation);
            // 8 is View.GONE, so the view also gives up its layout space, not just its visibility.
            view.setVisibility(8);
        }

        private static final class SlideInEndListener implements Animation.AnimationListener {
            final Animation $animation;
            final ClickListener $listener;

            SlideInEndListener(Animation animation, ClickListener clickListener) {
                this.$animation = animation;
                this.$listener = clickListener;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once each time the slide-in animation completes, not at its start or on
                // repeats.
                this.$listener.onSelected();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        }

        private static final class SlideOutEndListener implements Animation.AnimationListener {
            final Animation $animation;
            final ClickListener $listener;

            SlideOutEndListener(Animation animation, ClickListener clickListener) {
                this.$animation = animation;
                this.$listener = clickListener;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once each time the slide-out animation completes.
                this.$listener.onSelected();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        }
    }
}
