package com.belrorix.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrorix.emoji.emoji.Custom;
import com.belrorix.emoji.emoji.Emojicon;
import com.belrorix.emoji.emoji.Nature;
import com.belrorix.emoji.emoji.Objects;
import com.belrorix.emoji.emoji.People;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情面板：分类标签（最近、自定义、人物、自然、物品）切换，每类按页（20 个表情加删除格）翻页，
 * 圆点指示当前页；底部删除键回调宿主的 OnEmojiconBackspaceClickedListener；最近使用的表情存于本地。
 */
public class EmojiconsFragment extends Fragment implements EmojiconRecents {

    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String RECENTS_SEPARATOR = "\u0001";
    private static final int EMOJIS_PER_PAGE = 20;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private boolean mUseSystemDefault = false;
    private ViewPager mPager;
    private LinearLayout mDotGroup;
    private View[] mTabs;
    // 每个分类的页，以及每页所属分类
    private final List<Emojicon[]> mPages = new ArrayList<Emojicon[]>();
    private final List<Integer> mPageCategory = new ArrayList<Integer>();
    private final List<Integer> mCategoryFirstPage = new ArrayList<Integer>();
    private int mSelectedCategory = -1;

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * 删除光标前的一个字符、表情或自定义表情文字
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        Editable text = editText.getText();
        int end = editText.getSelectionEnd();
        if (end > 0 && end == editText.getSelectionStart() && text.charAt(end - 1) == ']') {
            int open = text.toString().lastIndexOf('[', end - 1);
            if (open >= 0 && EmojiconHandler.getEmojiResource(text.subSequence(open, end).toString()) != 0) {
                text.delete(open, end);
                return;
            }
        }
        editText.dispatchKeyEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons, container, false);
        if (getArguments() != null) {
            mUseSystemDefault = getArguments().getBoolean(USE_SYSTEM_DEFAULT_KEY);
        }
        mPager = (ViewPager) view.findViewById(R.id.emojis_pager);
        mDotGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
        // 分类：最近、自定义、人物、自然、物品
        List<Emojicon[]> categories = new ArrayList<Emojicon[]>();
        categories.add(getRecentEmojis(view.getContext()));
        categories.add(Custom.DATA);
        categories.add(People.DATA);
        categories.add(Nature.DATA);
        categories.add(Objects.DATA);
        buildPages(categories);
        mTabs = new View[]{view.findViewById(R.id.emojis_tab_0_recents), view.findViewById(R.id.emojis_tab_0),
                view.findViewById(R.id.emojis_tab_1_people), view.findViewById(R.id.emojis_tab_2_nature),
                view.findViewById(R.id.emojis_tab_3_objects)};
        for (int i = 0; i < mTabs.length; i++) {
            final int category = i;
            mTabs[i].setVisibility(View.VISIBLE);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category == 0) {
                        refreshRecents();
                    }
                    mPager.setCurrentItem(mCategoryFirstPage.get(category), false);
                }
            });
        }
        // 没有数据的分类不显示标签
        view.findViewById(R.id.emojis_tab_1).setVisibility(View.GONE);
        view.findViewById(R.id.emojis_tab_4_cars).setVisibility(View.GONE);
        view.findViewById(R.id.emojis_tab_5_punctuation).setVisibility(View.GONE);
        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        mPager.setAdapter(new EmojisPagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EmojiconsFragment.this.onPageSelected(position);
            }
        });
        // 有最近使用时从最近开始，否则从自定义表情开始
        int start = getRecentEmojis(view.getContext()).length > 0 ? 0 : mCategoryFirstPage.get(1);
        mPager.setCurrentItem(start, false);
        onPageSelected(start);
        return view;
    }

    private void buildPages(List<Emojicon[]> categories) {
        mPages.clear();
        mPageCategory.clear();
        mCategoryFirstPage.clear();
        for (int c = 0; c < categories.size(); c++) {
            mCategoryFirstPage.add(mPages.size());
            List<Emojicon> emojis = new ArrayList<Emojicon>();
            for (Emojicon e : categories.get(c)) {
                if (!e.isBackspace()) {
                    emojis.add(e);
                }
            }
            int start = 0;
            do {
                List<Emojicon> page = new ArrayList<Emojicon>(emojis.subList(start, Math.min(start + EMOJIS_PER_PAGE, emojis.size())));
                page.add(Emojicon.fromCodePoint(Emojicon.BACKSPACE_CODE_POINT));
                mPages.add(page.toArray(new Emojicon[page.size()]));
                mPageCategory.add(c);
                start += EMOJIS_PER_PAGE;
            } while (start < emojis.size());
        }
    }

    private void refreshRecents() {
        Emojicon[] recents = getRecentEmojis(getActivity());
        List<Emojicon> page = new ArrayList<Emojicon>(Arrays.asList(recents));
        page.add(Emojicon.fromCodePoint(Emojicon.BACKSPACE_CODE_POINT));
        mPages.set(0, page.toArray(new Emojicon[page.size()]));
        mPager.getAdapter().notifyDataSetChanged();
    }

    private void onPageSelected(int position) {
        int category = mPageCategory.get(position);
        if (category != mSelectedCategory) {
            mSelectedCategory = category;
            for (int i = 0; i < mTabs.length; i++) {
                mTabs[i].setSelected(i == category);
            }
        }
        // 当前分类的页码圆点
        int first = mCategoryFirstPage.get(category);
        int count = (category + 1 < mCategoryFirstPage.size() ? mCategoryFirstPage.get(category + 1) : mPages.size()) - first;
        mDotGroup.removeAllViews();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getActivity());
                dot.setImageResource(i == position - first ? R.drawable.icon_point_red : R.drawable.icon_point_white);
                int margin = (int) (3 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                mDotGroup.addView(dot, lp);
            }
        }
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        List<Emojicon> recents = new ArrayList<Emojicon>(Arrays.asList(getRecentEmojis(context)));
        recents.remove(emojicon);
        recents.add(0, emojicon);
        while (recents.size() > EMOJIS_PER_PAGE) {
            recents.remove(recents.size() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (Emojicon e : recents) {
            if (sb.length() > 0) {
                sb.append(RECENTS_SEPARATOR);
            }
            sb.append(e.getEmoji());
        }
        getPreferences(context).edit().putString(PREF_RECENTS, sb.toString()).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static Emojicon[] getRecentEmojis(Context context) {
        String str = getPreferences(context).getString(PREF_RECENTS, "");
        List<Emojicon> list = new ArrayList<Emojicon>();
        for (String s : str.split(RECENTS_SEPARATOR)) {
            if (s.length() > 0) {
                list.add(Emojicon.fromChars(s));
            }
        }
        return list.toArray(new Emojicon[list.size()]);
    }

    private class EmojisPagerAdapter extends FragmentStatePagerAdapter {

        EmojisPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return EmojiconGridFragment.newInstance(mPages.get(position), mUseSystemDefault);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
