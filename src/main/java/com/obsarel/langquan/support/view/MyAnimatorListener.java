package com.obsarel.langquan.support.view;

import android.animation.Animator;

/**
 * 动画监听：四个回调都是空的，用的地方只重写需要的那个
 */
public class MyAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
