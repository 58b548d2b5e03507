/*
 * Shows a paged, pull-to-refresh list of products for one category, three products per row, and
 * opens a product's detail screen when one is tapped. onCreate reads the category ("from") and
 * back-target ("where") extras, sets the title, wires up the list, then calls getData(1) for the
 * first page. getData posts the category and current page to the server, and its response handler
 * packs each group of three results into one row map appended to data, which the adapter reads.
 * Type 1 builds the adapter, type 2 appends more rows after a scroll to the footer, and type 3
 * only ends the pull refresh. isLoadingData, ableToPull and Page are the shared state that hold
 * back a second load-more while one is pending and advance the page.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.ProductItemAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ProductListSecondActivity <br/>
 * 功能：产品列表(第二级)<br/>
 **/
public class ProductListSecondActivity extends NmafFragmentActivity
{
    /**
     * Endpoint for the product list; every request posts "type" (the category number) and "page"
     * to it.
     */
    private String ProductListUrl = PingAnUtils.Url_PingAn + "mobile/featureproduct/list";
    private PullToRefreshListViewGai pullListView;
    private ProductItemAdapter adapter;
    /**
     * One entry per list row; each map holds up to three products under keys "1"-"3", "4"-"6" and
     * "7"-"9" (name, product id, image path), and both the adapter and the tap callback read it.
     */
    private List<HashMap<String, String>> data;
    /**
     * Footer row shown while loading more or when an empty page came back; it starts hidden and
     * getData shows or hides it.
     */
    private View lvFavorite_footer;
    private ProgressBar lvFavorite_foot_progress;
    private TextView lvFavorite_foot_more;
    /**
     * True from the start of getData until its response is handled; the scroll listener checks it
     * so a second load-more is not sent while one is pending.
     */
    private boolean isLoadingData = false;
    /**
     * Cleared when a load-more starts and set again on every response path, so scrolling to the
     * footer cannot trigger another page until the last one returns.
     */
    private boolean ableToPull = true;
    /**
     * Next page to request; starts at 1 and rises only after a non-empty page of type 1 or 2 is
     * added, so an empty or failed load asks for the same page next time.
     */
    private int Page = 1;
    /**
     * Category number from the "from" extra (default 0); it picks the title and is sent as the
     * request's "type".
     */
    private int From;//从哪个类列表开始点进来的
    /**
     * The "where" extra; 1 means plain back navigation, and any other value makes back reopen the
     * first-level list.
     */
    private int Where;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_product_list_second);
        data = new ArrayList<HashMap<String, String>>();
        From = getIntent().getIntExtra("from", 0);
        Where = getIntent().getIntExtra("where", 0);
        Log.e("传过来的数据", "from:" + From+"  where:"+Where);
        initView();
        initAdapter();
        // First load: type 1 creates the adapter once data arrives.
        getData(1);
    }

    /**
     * Needs adapter to exist, so it is called only after the first non-empty load. The name and id
     * handed to the callback are used as keys into the row map at position, not as values, and the
     * detail screen gets what those keys hold.
     */
    private void setBack()
    {
        adapter.setBack(new ProductItemAdapter.ProductBack()
        {
            @Override
            public void click(int position, String name, String id)
            {
                //点击内部适配器，跳到产品详情
                Log.e("回调的位置", "position:" + position + " name: " + name+" id:"+id);
                Intent intent=new Intent();
                intent.putExtra("id",data.get(position).get(id));
                intent.putExtra("name",data.get(position).get(name));
                intent.setClass(ProductListSecondActivity.this,ProductActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView()
    {
        TextView head_txt = (TextView) findViewById(R.id.pingan_head_tittle);
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Categories 1 to 7 each get a fixed title; any other value, including the default 0,
        // leaves the layout's title text unchanged.
        switch (From)
        {
            case 1:
                head_txt.setText("支付结算类");
                break;
            case 2:
                head_txt.setText("现金管理类");
                break;
            case 3:
                head_txt.setText("优化财务报表类");
                break;
            case 4:
                head_txt.setText("资金增值类");
                break;
            case 5:
                head_txt.setText("进出口贸易融资类");
                break;
            case 6:
                head_txt.setText("资本市场融资类");
                break;
            case 7:
                head_txt.setText("特色类业务");
                break;
        }
    }

    private void initAdapter()
    {
        pullListView = (PullToRefreshListViewGai) findViewById(R.id.product_second_list);
        // The footer is inflated with no parent and added before any adapter is set; it stays GONE
        // until a load-more starts.
        lvFavorite_footer = getLayoutInflater().inflate(R.layout.listview_footer2, null);
        lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer.findViewById(R.id.listview_foot_progress);
        lvFavorite_foot_more = (TextView) lvFavorite_footer.findViewById(R.id.listview_foot_more);
        lvFavorite_footer.setVisibility(View.GONE);
        pullListView.addFooterView(lvFavorite_footer);
        pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Forward the event to the pull-to-refresh view first so its own pull handling
                // still runs.
                pullListView.onScrollStateChanged(view, scrollState);
                if (data.size() != 0)
                { // 如果一开始listview因为数据太少等原因还没创建出来，对该listview设置片脚布局会导致出错
                    // 如果没有开始获取数据，而且没有到数据尾
                    boolean scrollEnd = false;
                    // Any exception from the position lookup is swallowed and treated as not being
                    // at the end.
                    try
                    {
                        // The list counts as scrolled to the end only when the footer's position
                        // equals the last visible position.
                        if (view.getPositionForView(lvFavorite_footer) == view.getLastVisiblePosition())
                            scrollEnd = true;
                    }
                    catch (Exception e)
                    {
                    }
                    if (scrollEnd && ableToPull)
                    {
                        // The loading text is set whenever the end is reached with pulling
                        // allowed, even if a load is already running; only the request itself is
                        // guarded by isLoadingData.
                        lvFavorite_foot_more.setText(R.string.load_ing);
                        if (!isLoadingData)
                        {
                            getData(2);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Forwarded so the pull-to-refresh view can track the scroll position.
                pullListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull refresh calls getData(3), which only ends the refresh animation; data and
                // Page are left as they are.
                getData(3);
            }
        });
    }

    /**
     * Sets the message for the given type, leaving the text unchanged for any other value, then
     * registers the view so the list shows it whenever it has no rows.
     */
    private void setEmptyView(int type)
    {//type == 0 正在获取数据，type==1没有获取到数据，type==2获取数据失败
        View emptyView = findViewById(
                R.id.pingan_activity_product_second_list_lv_empty);
        TextView emptyTxt = (TextView) findViewById(
                R.id.pingan_activity_product_second_list_txt_empty);
        if (type == 0)
            emptyTxt.setText("正在获取相关产品");
        else if (type == 1)
            emptyTxt.setText("没有获取到相关产品");
        else if (type == 2)
            emptyTxt.setText("获取相关产品失败");
        pullListView.setEmptyView(emptyView);//空数据显示
    }

    /**
     * type selects the caller: 1 first load, 2 load more, 3 pull refresh; type 4 is only checked
     * in the empty-result case, where it behaves like 1.
     */
    private void getData(final int type)
    {// 刷新数据
        // This is cleared on every finished path.
        isLoadingData = true;
        if (type == 2)
        {
            // Load more shows the footer and blocks further scroll triggers until a response path
            // sets ableToPull back.
            lvFavorite_footer.setVisibility(View.VISIBLE);
            ableToPull = false;
        }
        else if (type == 3)
        {

            // Refresh returns before any request: the pull animation ends and the flag is released
            // right away.
            pullListView.onRefreshComplete();
            isLoadingData = false;
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(From));
        // Page is the next page to fetch, e.g. 1 on the first call and 2 after the first non-empty
        // load.
        params.put("page", Page);
        Log.e("请求的数据", "参数：" + params + "   url:" + ProductListUrl);
        SnapHttpClient.postDirect(ProductListUrl, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                super.onSuccess(statusCode, response);
                Log.e("支行列表", response.toString());
                try
                {
                    JSONObject obj = new JSONObject(response.toString());
                    // A missing "code" or "data" field throws JSONException and lands in the catch
                    // below.
                    String status = obj.getString("code");
                    Log.e("code： ", status);
                    if (PingAnUtils.isNetSuccess(status))
                    {
                        JSONArray arr = obj.getJSONArray("data");
                        if (arr.length() == 0)
                        {
                            // For load more, an empty page means the end: the footer stays visible
                            // with its spinner hidden and the already-loaded text, and ableToPull
                            // is restored, so a later scroll to the end asks for the same page
                            // again.
                            if (type != 1 && type != 4)
                            {
                                lvFavorite_footer.setVisibility(View.VISIBLE);
                                lvFavorite_foot_progress.setVisibility(View.GONE);
                                lvFavorite_foot_more.setText(
                                        getResources().getString(R.string.already_load_data));
                                ableToPull = true;
                                pullListView.onRefreshComplete();
                            }
                            else
                            {
                                // On a first load with no results, an adapter over the empty list
                                // is set so the empty view with the no-products message appears;
                                // the tap callback is not attached here.
                                adapter = new ProductItemAdapter(
                                        ProductListSecondActivity.this, data);
                                pullListView.setAdapter(adapter);
                                setEmptyView(1);
                            }
                            isLoadingData = false;
                        }
                        else//返回有数据
                        {
                            // Row count is n / 3 rounded up: e.g. 7 products give 7 / 3 = 2, plus
                            // 1 for the remainder, so 3 rows.
                            int len = arr.length() / 3;
                            if (arr.length() % 3 > 0)
                                len++;
                            Log.e("数据返回成功 ", "len: " + len);
                            for (int j = 0; j < len; j++)
                            {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each row takes items j*3 to j*3+2, stopping at the array end;
                                // the column comes from i % 3, so with 7 items the last row holds
                                // only item 6, under keys "1" to "3".
                                for (int i = j * 3; i < (j + 1) * 3 && i < arr.length(); i++)
                                {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    if (i % 3 == 0)
                                    {
                                        map.put("1", json.getString("name"));
                                        map.put("2", json.getString("productId"));
                                        map.put("3", json.getString("imgPath"));

                                    }
                                    else if (i % 3 == 1)
                                    {
                                        map.put("4", json.getString("name"));
                                        map.put("5", json.getString("productId"));
                                        map.put("6", json.getString("imgPath"));

                                    }
                                    else if (i % 3 == 2)
                                    {
                                        map.put("7", json.getString("name"));
                                        map.put("8", json.getString("productId"));
                                        map.put("9", json.getString("imgPath"));

                                    }
                                }
                                // Rows are appended, never replaced, so each load adds to what the
                                // list already shows.
                                data.add(map);
                                Log.e("data长度", data.size() + "");
                            }
                            // First load creates the adapter and callback; load more reuses the
                            // existing adapter and just notifies it. Page advances in both.
                            if (type == 1)
                            {
                                adapter = new ProductItemAdapter(
                                        ProductListSecondActivity.this, data);
                                pullListView.setAdapter(adapter);
                                Log.e("获取数据之后", "设置回调:" + data.size());
                                setBack();
                                Page++;
                            }
                            else if (type == 2)
                            {
                                Page++;
                                adapter.notifyDataSetChanged();
                                lvFavorite_footer.setVisibility(View.GONE);
                            }
                            // Every non-empty result releases the scroll trigger and ends any pull
                            // refresh.
                            ableToPull = true;
                            pullListView.onRefreshComplete();
                            isLoadingData = false;
                        }

                    }
                    else
                    {
                        // A non-success code shows a toast and resets the flags; the empty view
                        // text is not changed.
                        Toast.makeText(getApplicationContext(), "获取数据出错,后台正在努力中", Toast.LENGTH_SHORT).show();
                        ableToPull = true;
                        lvFavorite_footer.setVisibility(View.GONE);
                        isLoadingData = false;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e("json解析错误", "json解析错误");
                    // A parse error resets the same flags without showing any message.
                    ableToPull = true;
                    lvFavorite_footer.setVisibility(View.GONE);
                    isLoadingData = false;
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                ableToPull = true;
                lvFavorite_footer.setVisibility(View.GONE);
                // Network failure switches the empty view text to the failure message, which is
                // seen only while the list has no rows.
                setEmptyView(2);//全局数据提示
                isLoadingData = false;

            }
        });
    }

    @Override
    public void onBackPressed()
    {
        if(Where==1)//跳到一级列表，这个页面消失
            super.onBackPressed();
        else
        {
            //重新跳到一级列表
            Intent intent=new Intent();
            intent.putExtra("where",2);//标记跳到二级列表的一级列表
            intent.setClass(this,ProductListActivity.class);
            // Finishing after startActivity removes this screen, so back from the first-level list
            // does not return here.
            startActivity(intent);
            finish();
        }

    }
}
