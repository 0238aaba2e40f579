/*
 * Feeds a RecyclerView with interval trainings and runs a timed removal that can be undone. Each
 * row lets the user tick its item (no more than ten ticked at once), open it in
 * IntervalDetailActivity, or revert it while it waits to be removed. pendingRemoval moves an item
 * into pendingItemList, redraws its row as a revert row and posts a runnable that calls remove
 * after the timeout. The runnable is kept in runnableHashMap so a revert click can cancel it.
 * remove changes the list passed in by the activity in place and also calls back into the
 * activity.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.Detail.IntervalDetailActivity;
import com.quanotra.mih.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class IntervalAdapter extends RecyclerView.Adapter<IntervalAdapter.ViewHolder> {

	/**
	 * Delay in milliseconds between marking a row for removal and actually removing it, so the
	 * revert option stays visible for five seconds.
	 */
	private static final int PENDING_REMOVAL_TIMEOUT = 5000;

	private IntervalActivity activity;
	private List<IntervalListItem> itemList;
	/**
	 * Items marked for removal but not yet removed; their rows show only the revert text. Lookups
	 * here compare object identity, since IntervalListItem defines no equals.
	 */
	private List<IntervalListItem> pendingItemList;
	private Handler handler = new Handler(); // hander for running delayed runnables
	/**
	 * Keyed by item so that a revert can find that item's queued removal and cancel it with
	 * handler.removeCallbacks.
	 */
	private HashMap<IntervalListItem, Runnable> runnableHashMap = new HashMap<>(); // map to save runnables
	/**
	 * Only stored and returned through isUndoOn; nothing in this adapter branches on it.
	 */
	private boolean undoOn;

	IntervalAdapter(List<IntervalListItem> list, IntervalActivity activity) {
		itemList = list;
		pendingItemList = new ArrayList<>();
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View contactView = inflater.inflate(R.layout.list_item_interval_training, parent, false);

		ViewHolder.ClickListener checkBoxClickListener = new ViewHolder.ClickListener() {
			@Override
			public void onClick(View subView, int position) {
				// Counts the items already selected. The clicked item's flag still holds its old
				// value at this point, because it is only updated below.
				int selectedCount = 0;
				for (IntervalListItem intervalListItem : itemList) {
					if (intervalListItem.isSelected()) {
						selectedCount += 1;
					}
				}

				CheckBox checkBox = (CheckBox) subView;
				// A tick that would make an eleventh selection is undone and the item stays
				// unselected. For example, with ten items selected, ticking another one clears its
				// box again.
				if (checkBox.isChecked() && selectedCount >= 10) {
					checkBox.setChecked(false);
					return;
				}

				IntervalListItem item = itemList.get(position);
				item.setSelected(checkBox.isChecked());
				// After any accepted toggle, the screen is marked dirty and its remaining count is
				// refreshed.
				activity.hasUnsavedChanges = true;
				activity.updateRemainString();
			}
		};

		ViewHolder.ClickListener revertClickListener = new ViewHolder.ClickListener() {
			@Override
			public void onClick(View subView, int position) {
				if (isPendingRemoval(position)) {
					IntervalListItem item = itemList.get(position);
					pendingItemList.remove(item);
					notifyDataSetChanged();
				}
			}
		};

		ViewHolder.ClickListener clickListener = new ViewHolder.ClickListener() {
			@Override
			public void onClick(View subView, int position) {
				IntervalListItem item = itemList.get(position);
				final Intent intent = new Intent(activity, IntervalDetailActivity.class);
				// The position and interval are passed to the detail screen, which returns its
				// result to the activity under REQUEST_CODE.
				intent.putExtra(IntervalDetailActivity.INTERVAL_TRAINING_POSITION, position);
				intent.putExtra(IntervalDetailActivity.INTERVAL_TRAINING_DATA, item.getInterval());
				activity.startActivityForResult(intent, IntervalActivity.REQUEST_CODE);
				activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		};

		// Return a new holder instance
		return new ViewHolder(contactView, checkBoxClickListener, revertClickListener, clickListener);
	}

	@Override
	public void onBindViewHolder(IntervalAdapter.ViewHolder viewHolder, int position) {
		final IntervalListItem item = itemList.get(position);

		// A pending row hides the checkbox, name and arrow and shows only the revert text.
		if (pendingItemList.contains(item)) {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.rightArrow.setVisibility(View.GONE);
			viewHolder.revertTextView.setVisibility(View.VISIBLE);

			// Replaces the listener set in the ViewHolder constructor. It cancels the queued
			// removal and rebinds the row at the item's current index, which can differ from
			// position if earlier rows were removed in the meantime.
			viewHolder.revertTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Runnable pendingRemovalRunnable = runnableHashMap.get(item);
					runnableHashMap.remove(item);
					if (pendingRemovalRunnable!= null) {
						handler.removeCallbacks(pendingRemovalRunnable);
					}
					pendingItemList.remove(item);
					notifyItemChanged(itemList.indexOf(item));
				}
			});
		}
		else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.rightArrow.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(item.isSelected());
			viewHolder.textView.setText(item.getName());
			viewHolder.revertTextView.setVisibility(View.GONE);
			// Cleared because a recycled holder may still carry the revert listener of a pending
			// item it showed earlier.
			viewHolder.revertTextView.setOnClickListener(null);
		}
	}

	void setUndoOn(boolean undoOn) {
		this.undoOn = undoOn;
	}

	boolean isUndoOn() {
		return undoOn;
	}

	/**
	 * Opens the undo window for the item. Calling this again for an item that is already pending
	 * does nothing, so no second removal is queued for it.
	 */
	void pendingRemoval(int position) {
		final IntervalListItem item = itemList.get(position);
		if (!pendingItemList.contains(item)) {
			pendingItemList.add(item);
			notifyItemChanged(position);
			Runnable pendingRemovalRunnable = new Runnable() {
				@Override
				public void run() {
					// The index is looked up when the runnable runs rather than captured earlier,
					// because other removals during the timeout can shift the item's position.
					remove(itemList.indexOf(item));
				}
			};
			handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
			runnableHashMap.put(item, pendingRemovalRunnable);
		}
	}

	/**
	 * Drops the item from the pending list and the backing list, then has the activity refresh its
	 * remaining count and drop the item too. Only after that is the removal animated at the same
	 * position.
	 */
	public void remove(int position) {
		IntervalListItem item = itemList.get(position);
		if (pendingItemList.contains(item)) {
			pendingItemList.remove(item);
		}
		if (itemList.contains(item)) {
			itemList.remove(position);
			activity.updateRemainString();
			activity.removeItem(item);
			notifyItemRemoved(position);
		}
	}

	boolean isPendingRemoval(int position) {
		IntervalListItem item = itemList.get(position);
		return pendingItemList.contains(item);
	}

	/**
	 * Provide a reference to the type of views that you are using
	 * (custom ViewHolder).
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		CheckBox checkBox;
		TextView textView;
		ImageView rightArrow;
		TextView revertTextView;

		interface ClickListener {
			void onClick(View view, int position);
		}

		/**
		 * Checkbox and revert clicks report getLayoutPosition. The row click uses
		 * getAdapterPosition and is ignored when that returns NO_POSITION, which happens when the
		 * holder is no longer bound to an adapter item.
		 */
		public ViewHolder(View itemView, final ClickListener checkBoxClickListener, final ClickListener revertClickListener, final ClickListener itemClickListener) {
			// Stores the itemView in a public final member variable that can be used
			// to access the context from any ViewHolder instance.
			super(itemView);

			checkBox = (CheckBox) itemView.findViewById(R.id.item_check_box);
			// Only the checkbox is null-checked; the revert text view is used directly, so the
			// layout must contain revert_text_view.
			if (checkBox != null) {
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBoxClickListener.onClick(v, getLayoutPosition());
					}
				});
			}

			textView = (TextView) itemView.findViewById(R.id.name_text_view);
			rightArrow = (ImageView) itemView.findViewById(R.id.left_arrow_image_view);

			revertTextView = (TextView) itemView.findViewById(R.id.revert_text_view);
			revertTextView.setText(R.string.OTHERS_REVERT);
			revertTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					revertClickListener.onClick(v, getLayoutPosition());
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						itemClickListener.onClick(v, position);
					}
				}
			});
		}
	}

}
