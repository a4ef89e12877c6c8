package com.zenlanex.mytvepisode;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    // when set, fragment transition animations run with zero duration
    public static boolean disableFragmentAnimations;

    // layout
    protected View mainLayout;

    // internal
    protected MainActivity mainActivity;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Any host other than MainActivity throws ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // super returns null, leaving the transaction's animation to the fragment manager, so it
        // is loaded here; zero duration keeps the transition but makes it finish at once.
        if (disableFragmentAnimations && animation == null && nextAnim != 0) animation = AnimationUtils.loadAnimation(context, nextAnim);
        if (disableFragmentAnimations && animation != null) animation.setDuration(0);
        return animation;
    }

    protected abstract void initViews();
}
