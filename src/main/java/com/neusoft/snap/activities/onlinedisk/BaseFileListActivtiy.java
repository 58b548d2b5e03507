package com.neusoft.snap.activities.onlinedisk;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shared state for online disk list screens: the current folder ("0" is the root), the quota and
 * the sort order.
 */
public class BaseFileListActivtiy extends NmafFragmentActivity {

	// 标记当前层级的文件ID,如果currentPathID==0,则为根路径
	public String currentPathId = "0";
	public String currentPathName;

	public long sizeLimit = -1;// -1 表示不限制网盘大小
	public long totalUsed;

	// 排序,默认按时间降序排序
	public String sortType = PanUtils.SORT_TIME_DESC;

	public LinearLayout mImgFileSort;// 排序
	public TextView mImgFileCreate;
	public TextView mImgFileMulti;
	public ImageView mImgSortArrowIV;

	Animation sortAnim;

	/**
	 * 按当前sortType的上传时间排序
	 */
	protected void sortBySortType(List<FileVO> files) {
		if (sortType.equals(PanUtils.SORT_TIME_DESC)) {// 降序
			Collections.sort(files, new CompareByDesc());
		} else if (sortType.equals(PanUtils.SORT_TIME_ASC)) {// 升序
			Collections.sort(files, new CompareByAsc());
		}
	}

	/**
	 * 上传时间升序
	 */
	public static final class CompareByAsc implements Comparator<FileVO> {

		@Override
		public int compare(FileVO filevo1, FileVO filevo2) {
			// Files without a time (folders) stay first, in their own order.
			int ret = 1;
			if (filevo2.getUploadTime() != null
					&& filevo1.getUploadTime() != null) {

				ret = filevo1.getUploadTime().compareTo(filevo2.getUploadTime());
			} else if (filevo1.getUploadTime() == null) {
				ret = filevo2.getUploadTime() == null ? 0 : -1;
			}
			return ret;
		}
	}

	/**
	 * 上传时间降序
	 */

	public static final class CompareByDesc implements Comparator<FileVO> {

		@Override
		public int compare(FileVO filevo1, FileVO filevo2) {
			int ret = 1;
			if (filevo2.getUploadTime() != null
					&& filevo1.getUploadTime() != null) {
				// Comparing filevo2 against filevo1 reverses natural order, so newer uploads come
				// first. Files without a time (folders) stay first, in their own order.
				ret = filevo2.getUploadTime().compareTo(filevo1.getUploadTime());

			} else if (filevo1.getUploadTime() == null) {
				ret = filevo2.getUploadTime() == null ? 0 : -1;
			}
			return ret;
		}
	}
}
