/*
 * Shows a list of File entries as rows, drawing directories and plain files differently within one
 * row layout. getView inflates or recycles a row and caches its views in a ViewHolder. A directory
 * row shows only a folder icon and name, while a file row shows a file icon, name, size and
 * last-modified time.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter {

	private Context context;
	private List<File> listFile = null;
	private boolean isRoot = true;

	/**
	 * The list is kept as passed and read directly by getCount and getView, so it must not be
	 * null.
	 */
	public LocalFileAdapter(Context c, List<File> listFile, boolean root) {
		this.context = c;
		this.listFile = listFile;
		this.isRoot = root;
	}


	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public Object getItem(int index) {
		return listFile.get(index);
	}

    @Override
    public int getCount() {
        return listFile.size();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			// Inflated with no parent, so the inflater does not apply the row XML's root layout
			// params.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category, null);
			mViewHolder.fileImg = (ImageView) convertView
					.findViewById(R.id.iv_fileimage);
			mViewHolder.folderName = (TextView) convertView
					.findViewById(R.id.tv_foldername);
			mViewHolder.fileName = (TextView) convertView
					.findViewById(R.id.tv_filename);
			mViewHolder.fileTime = (TextView) convertView
					.findViewById(R.id.tv_filedate);
			mViewHolder.fileSize = (TextView) convertView
					.findViewById(R.id.tv_filesize);
			mViewHolder.selectImg = (ImageView) convertView
					.findViewById(R.id.iv_filemore);

			convertView.setTag(mViewHolder);

		} else
			mViewHolder = (ViewHolder) convertView.getTag();

		// A null entry skips all binding, so a recycled row keeps the previous item's content.
		File file = listFile.get(position);
		if (file != null) {
			mViewHolder.folderName.setText(file.getName());
			mViewHolder.fileName.setText(file.getName());

			// Formatted with the default locale and time zone; a new formatter is built for each
			// row.
			mViewHolder.fileTime.setText(new SimpleDateFormat(
					"yyyy/MM/dd HH:mm").format(file.lastModified()));
			String fileName = file.getName();
			mViewHolder.fileName.setText(fileName);
			// A path that is neither a directory nor a file, such as one that no longer exists,
			// passes both checks and keeps the recycled row's icon and visibilities.
			if (file.isDirectory()) {
				mViewHolder.fileImg.setImageResource(R.drawable.pan_dir_icon);
				mViewHolder.folderName.setVisibility(View.VISIBLE);
				mViewHolder.fileName.setVisibility(View.GONE);
				mViewHolder.fileSize.setVisibility(View.GONE);
				mViewHolder.fileTime.setVisibility(View.GONE);
				mViewHolder.selectImg.setVisibility(View.INVISIBLE);
			}
			if (file.isFile()) {
				mViewHolder.fileImg.setImageResource(R.drawable.pan_file_icon);
				mViewHolder.folderName.setVisibility(View.GONE);
				mViewHolder.fileName.setVisibility(View.VISIBLE);
				mViewHolder.fileSize.setVisibility(View.VISIBLE);
				mViewHolder.fileTime.setVisibility(View.VISIBLE);

				mViewHolder.selectImg.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewHolder.fileName.getLayoutParams();
				mViewHolder.fileName.setLayoutParams(params);

				// Only files show a size: the text is whatever Utils.bytes2kb makes of the byte
				// count from File.length().
				long size = file.length();
				mViewHolder.fileSize.setText(Utils.bytes2kb(size));
				int i = fileName.indexOf('.');
				if (i > -1 && i < fileName.length() - 1) {
				}
				mViewHolder.fileTime.setText(new SimpleDateFormat(
						"yyyy/MM/dd HH:mm").format(file.lastModified()));
			}
		}

		return convertView;
	}

	private final class ViewHolder {
		ImageView fileImg;
		ImageView selectImg;
		TextView folderName;
		TextView fileName;
		TextView fileSize;
		TextView fileTime;
	}
}
