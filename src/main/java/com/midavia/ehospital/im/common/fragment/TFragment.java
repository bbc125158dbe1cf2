package com.midavia.ehospital.im.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * 聊天模块的 Fragment 基类。
 */
public abstract class TFragment extends Fragment {
}
