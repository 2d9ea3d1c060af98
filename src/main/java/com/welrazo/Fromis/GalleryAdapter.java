/*
 * RecyclerView adapter that shows image thumbnails with each item's date as text. Items arrive
 * through addItems, which appends them and notifies only the inserted range. Each bind asks Glide
 * for a thumbnail URL built from the item's date and media key, with a second URL as the error
 * fallback. Taps are forwarded to the hosting context, which must implement ItemClickListener.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	 /**
	  * Only grows, through addItems; nothing here removes entries.
	  */
	 List<ImageItem> items;
	 Context context;
	 ItemClickListener listener;

	public interface ItemClickListener {
		void onItemClick(int pos);
	}

	public GalleryAdapter(Context context) {
		this.context = context;
		// Throws ClassCastException at construction when the context does not implement
		// ItemClickListener.
		this.listener = (ItemClickListener) context;
		this.items = new ArrayList<>();
	}

	//recycler를 위한 클래스를 선언한다.
	// 선언할때는 ViewHolder를 상속 받는다
	public class ThumbnailHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView nameText;

		public ThumbnailHolder(View itemview) {
			super(itemview);
			//아래줄은 다음에 쓸 커스텀 xml을 사용하기 위해 넣어준 것이다
			thumbnail = itemview.findViewById(R.id.imageViewThumbnail);
			nameText = itemview.findViewById(R.id.textViewImageName);
			//이때 itemview는 Recycling 개념에 의해 재활용된 View를 보유한다.
		}
	}

	//위에서 만든 뷰 홀더를 만들어준다
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.custom_row_gallery_item,parent,false);
		return new ThumbnailHolder(v);
	}

	public String buildImageUrl(ImageItem item) {
		// The first six characters of date become the folder, so date needs at least six; date
		// "210315" with key "k" gives a path ending in /210315/k.jpg.
		return "http://images.example/FROMIS/" + item.date.substring(0, 6) + "/" + item.fromis_media + ".jpg";
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ImageItem item = items.get(position);
		final String thumbUrl = buildImageUrl(item);


		// Loaded only by the error request below, when thumbUrl fails.
		final String rawUrl = "https://pbs.twimg.com/media/" + item.fromis_media + ".jpg";

		//  Glide 후 이곳에서 이미지 넣어줌

		Glide.with(context)
				.load(thumbUrl)
				.apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
				.error(
						Glide.with(context)
								.load(rawUrl)
								.apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
				)
				.into(((ThumbnailHolder) holder).thumbnail);

		((ThumbnailHolder) holder).nameText.setText(item.date);
		((ThumbnailHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports the position captured when this holder was bound.
				listener.onItemClick(position);
			}
		});
	}


	@Override
	public int getItemCount() {
		//return 0로 해주면 갤러리 화면이 생기지 않는다
		return items.size();
	}

	public void addItems(List<ImageItem> items) {
		// Taken before addAll so the notified range covers just the new items: 10 existing plus 5
		// new notifies positions 10 to 14.
		int startIndex = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(startIndex, items.size());
	}
}
