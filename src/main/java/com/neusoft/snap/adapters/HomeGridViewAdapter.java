/*
 * Fills a home-screen grid with app tiles, each showing an icon, a title text and a background
 * colour taken from its HomeAppVO. getView inflates a tile only when no recycled view is given,
 * sizes it once from the screen width and caches its views in a ViewHolder. It then rebinds the
 * icon, text and colours for the current position.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.HomeAppVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yongchun.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
    private List<HomeAppVO> dataList = new ArrayList<>();
    private Context context;
    private DisplayImageOptions mOptions;
    private int height;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * The list is kept as passed, replacing the empty default, so it must not be null; getCount
     * reads its size directly.
     */
    public HomeGridViewAdapter(Context context, List<HomeAppVO> datas, int maxHeight) {
        height = maxHeight;
        this.context = context;
        this.dataList = datas;
        this.mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.home_icon_four)
                .showImageOnFail(R.drawable.home_icon_four)
                .build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_home_gridview, null);

            // Tile height is a third of the screen width less 60dp, minus half a pixel, then
            // truncated. For example, a 1080px screen at density 3 gives 1080 - 180 = 900; 900 / 3
            // = 300 by integer division, then 299.5, which truncates to 299px. Only new tiles get
            // these params; recycled ones keep theirs.
            int width = ScreenUtils.getScreenWidth(context) - SnapUIUtils.dip2px(context, 60F);
            int itemH = (int) (width / 3 - 0.5f);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemH);

            holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);

            holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.rlApp = (RelativeLayout) convertView.findViewById(R.id.rl_app);
            convertView.setTag(holder);
            convertView.setLayoutParams(params);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeAppVO appVO = dataList.get(position);
        mImageLoader.displayImage(appVO.getPicUrl(), holder.ivAppIcon, mOptions);
        // A non-empty title goes on its own line above the subtitle; otherwise only the subtitle
        // is shown.
        String tiele = "";
        if(NMafStringUtils.isNotEmpty(appVO.getTitle())) {
            tiele = appVO.getTitle() + "\n" + appVO.getSubTitle();
        } else {
            tiele =appVO.getSubTitle();
        }
        // 把文本中的字面量 "\n" 换成真正的换行
        tiele = tiele.replace("\\n","\n");
        holder.tvAppName.setText(tiele);
        //工作出差
        if(NMafStringUtils.equals(appVO.getWebUrl(),"work")) {
            holder.rlApp.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tvAppName.setTextColor(context.getResources().getColor(R.color.black));
        }
        else {
            holder.tvAppName.setTextColor(context.getResources().getColor(R.color.white));
            holder.rlApp.setBackgroundColor(Color.parseColor(appVO.getAppBgColor()));
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivAppIcon;
        TextView tvAppName;
        RelativeLayout rlApp;
    }
}
