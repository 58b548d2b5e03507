/*
 * Shows one page of emoji as a grid and routes taps. A normal emoji goes to an
 * OnEmojiconClickedListener found on the host activity or the parent fragment, and is then added
 * to recents when the parent fragment implements EmojiconRecents. The backspace cell goes only to
 * the activity, and only if it implements EmojiconsFragment.OnEmojiconBackspaceClickedListener.
 * The page's emoji and the system-default flag travel in the fragment arguments, so instances are
 * made through newInstance.
 */
package com.belrorix.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.belrorix.emoji.emoji.Emojicon;

/**
 * 一页表情的网格：点击表情回调宿主的 OnEmojiconClickedListener 并记入最近使用，
 * 点击删除格子回调 EmojiconsFragment.OnEmojiconBackspaceClickedListener。
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_EMOJICONS = "emojicons";
    private static final String ARG_USE_SYSTEM_DEFAULTS = "useSystemDefaults";

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private Emojicon[] mData;
    private boolean mUseSystemDefault;

    /**
     * Arguments are kept when the fragment is recreated, so the data goes in a Bundle rather than
     * in fields.
     */
    protected static EmojiconGridFragment newInstance(Emojicon[] emojicons, boolean useSystemDefault) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EMOJICONS, emojicons);
        args.putBoolean(ARG_USE_SYSTEM_DEFAULTS, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The Serializable array can come back from the Bundle typed as Object[], so each element
        // is cast on its own; casting the whole array to Emojicon[] would throw ClassCastException
        // in that case.
        Object[] data = (Object[]) args.getSerializable(ARG_EMOJICONS);
        mData = new Emojicon[data.length];
        for (int i = 0; i < data.length; i++) {
            mData[i] = (Emojicon) data[i];
        }
        mUseSystemDefault = args.getBoolean(ARG_USE_SYSTEM_DEFAULTS);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(new EmojiAdapter(view.getContext(), mData));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity wins when both it and the parent fragment implement the listener. If
        // neither does, attaching fails with IllegalArgumentException.
        if (activity instanceof OnEmojiconClickedListener) {
            mOnEmojiconClickedListener = (OnEmojiconClickedListener) activity;
        } else if (getParentFragment() instanceof OnEmojiconClickedListener) {
            mOnEmojiconClickedListener = (OnEmojiconClickedListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(activity + " must implement interface " + OnEmojiconClickedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        mOnEmojiconClickedListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        // The backspace cell returns early, so it never reaches the click listener and is never
        // recorded in recents.
        if (emojicon.isBackspace()) {
            if (getActivity() instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
                ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
            }
            return;
        }
        if (mOnEmojiconClickedListener != null) {
            mOnEmojiconClickedListener.onEmojiconClicked(emojicon);
        }
        // Recents are updated after the click listener runs, and only when this grid sits inside a
        // fragment that keeps them.
        if (getParentFragment() instanceof EmojiconRecents) {
            ((EmojiconRecents) getParentFragment()).addRecentEmoji(view.getContext(), emojicon);
        }
    }

    private class EmojiAdapter extends ArrayAdapter<Emojicon> {

        EmojiAdapter(Context context, Emojicon[] data) {
            super(context, R.layout.emojicon_item, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiconTextView icon = (EmojiconTextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false));
            // convertView may be a recycled cell, so the flag, text and drawable are all reset for
            // every position. A backspace cell gets empty text and the delete icon, and a normal
            // cell clears any icon left over from an earlier backspace.
            icon.setUseSystemDefault(mUseSystemDefault);
            Emojicon emojicon = getItem(position);
            if (emojicon.isBackspace()) {
                icon.setText("");
                icon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sym_keyboard_delete_holo_dark, 0, 0);
            } else {
                icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                icon.setText(emojicon.getEmoji());
            }
            return icon;
        }
    }
}
