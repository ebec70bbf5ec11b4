/*
 * Binds each report entry to a row that shows its date, work unit, author, content and like count,
 * plus a checkbox for liking the entry. getView reuses rows through a ViewHolder kept in each
 * view's tag. The count shown is the stored approval plus one for entries in likedIds. Each bind
 * sets a fresh checkbox listener, and toggling it updates likedIds and the shown count, then
 * passes the entry id and new count to an ActionTask through submitZan.
 */
package cn.fp917.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fp917.report.R;
import cn.fp917.task.ActionTask;
import cn.fp917.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class DiaryAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so entries the caller adds or removes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ReportItem> items;
    private LayoutInflater inflater;
    private Context context;
    private String zanCountText;
    /**
     * Every getView call overwrites this, so it only holds the id of the row bound last.
     */
    private int diaryId;
    /** The entries liked here, so that a recycled row shows its own entry's state. */
    private HashSet<Integer> likedIds = new HashSet<Integer>();

    public DiaryAdapter(Context context, ArrayList<ReportItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Starts a new ActionTask on each toggle with the entry id and the count to submit; nothing
     * here waits for or reads its result.
     */
    private void submitZan(int id, int countInt){
        new ActionTask(
                context,
                id,
                countInt
        ).execute();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order rather than the entry's own id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /*适配器优化*/
        final ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, since the list attaches it itself.
            convertView = inflater.inflate(R.layout.item_diary_all, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //数据拆分
        int zanCount = items.get(position).getApproval();
        diaryId = items.get(position).getId();

        if (items != null) {
            holder.dateView.setText(items.get(position).getRDate());
            holder.unitView.setText(items.get(position).getWorkUnit());
            holder.authorView.setText(items.get(position).getAuthor());
            holder.contentView.setText(items.get(position).getContent());
            // Example: an entry with Approval 5 shows 6 once liked here and 5 otherwise, because
            // this adapter never changes the stored approval.
            holder.zanTotal.setText("" + (likedIds.contains(diaryId) ? zanCount + 1 : zanCount));
        }
        // The old listener goes first, so that showing this entry's state submits nothing.
        holder.zanCheck.setOnCheckedChangeListener(null);
        holder.zanCheck.setChecked(likedIds.contains(diaryId));

        // Copies this row's id at bind time, because the diaryId field may hold another row's id
        // by the time the box is toggled.
        final int finalDiaryId = diaryId;

        //点赞状态切换键事件（逻辑判断）
        holder.zanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                if (checked){
                    ToastUtil.showToastDefault("√");
                    likedIds.add(finalDiaryId);

                    // The new count comes from the stored approval, not from the text on screen,
                    // so with Approval 5 repeated toggles move between 5 and 6 instead of
                    // climbing.
                    holder.zanTotal.setText("" + (zanCount + 1));

                    // The text just set is read back and parsed, so a like submits zanCount + 1,
                    // for example 6 for an Approval of 5.
                    zanCountText = (String) holder.zanTotal.getText();

                    submitZan(finalDiaryId, Integer.valueOf(zanCountText));

                } else {
                    ToastUtil.showToastDefault("x");
                    likedIds.remove(finalDiaryId);

                    holder.zanTotal.setText("" + zanCount);

                    // An unlike submits the stored approval itself, for example 5, which is the
                    // count from before the like.
                    submitZan(finalDiaryId, zanCount);
                }
            }
        });

        return convertView;
    }

    /**
     * Finds the row's child views once at inflation, so rebinding a recycled row needs no
     * findViewById lookups.
     */
    private class ViewHolder {

        TextView dateView;
        TextView unitView;
        TextView authorView;
        TextView contentView;
        LinearLayout zanGroup;
        CheckBox zanCheck;
        TextView zanTotal;

        public ViewHolder(View convertView) {

            dateView = (TextView) convertView.findViewById(R.id.rDate);
            unitView = (TextView) convertView.findViewById(R.id.WorkUnit);
            authorView = (TextView) convertView.findViewById(R.id.Author);
            contentView = (TextView) convertView.findViewById(R.id.rContent);
            zanGroup = (LinearLayout)convertView.findViewById(R.id.zan_group);
            zanCheck = (CheckBox) convertView.findViewById(R.id.zan_img);
            zanTotal = (TextView) convertView.findViewById(R.id.zan_total);
        }
    }
}
