/*
 * Configures ItemTouchHelper for TransportAdapter rows to allow left swipes only, with no drag.
 * Instead of sliding the whole row, it moves only holder.rlInput by dX scaled by the ratio of the
 * delete button width to the row width. When that offset reaches the full button width, it calls
 * mAdapter.onItemSwiped and shows a toast. Both effects apply only while the list holds more than
 * one entry, so the last row cannot be swiped away. clearView puts rlInput back at zero
 * afterwards.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.widget.SubmitDialog;

import java.util.List;
import java.util.Map;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private SubmitDialog dialog;
    private Boolean isOpen = false;
    private TransportAdapter mAdapter;
    private List<Map<String,Object>> list;


    public ItemTouchHelperCallback(List<Map<String,Object>> list,TransportAdapter mAdapter) {
        this.list = list;
        this.mAdapter = mAdapter;
        dialog = new SubmitDialog(mAdapter.context);
    }

    @Override
    public boolean isLongPressDragEnabled() {//关于长按拖动的问题，这里不需要，因此直接返回false
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {

        // Defers to the base Callback, which enables swiping, so the left swipe allowed by
        // getMovementFlags reaches onChildDraw.
        return super.isItemViewSwipeEnabled();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {//滑动到消失时回调，这里不做处理

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no reordering; the drag flags are zero anyway.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {//只允许向左滑动
        int dragFlags = ItemTouchHelper.ACTION_STATE_IDLE;//这个是拖动，我们需要拖动暂时禁止。
        int swipeFlags = ItemTouchHelper.LEFT;//这个是滑动，只允许向左
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 用户操作完成之后，回退到原位
     *
     * @param recyclerView
     * @param viewHolder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The cast assumes every holder this callback sees is a TransportAdapter.MyHolder.
        TransportAdapter.MyHolder holder = (TransportAdapter.MyHolder) viewHolder;
        // Because onChildDraw never calls super, the framework does not reset rlInput, so the
        // translation is cleared here.
        holder.rlInput.setTranslationX(0f);
    }
    // 在滑动的时候不调用父类的绘制，只按删除按钮宽度的比例平移输入区域
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 直接阻止系统的滑动。

        int position = viewHolder.getAdapterPosition();

        TransportAdapter.MyHolder holder = (TransportAdapter.MyHolder) viewHolder;
        if (list.size() > 1){
            int width = holder.ivLeftDel.getWidth();
            // Example: with a 120px button and a 1080px row the ratio is 0.111, so dX of -540
            // moves the input by -60px.
            float x = width / (float)holder.itemView.getWidth();
            holder.rlInput.setTranslationX(dX * x);

        }

    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 直接阻止系统的滑动。

        int position = viewHolder.getAdapterPosition();
        TransportAdapter.MyHolder holder = (TransportAdapter.MyHolder) viewHolder;
        if (list.size() > 1){
            int width = holder.ivLeftDel.getWidth();
            float x = width / (float)holder.itemView.getWidth();
            holder.rlInput.setTranslationX(dX * x);
            // Fires once the scaled offset has moved left by at least the button width.
            if(-(dX * x) >= width){
                mAdapter.onItemSwiped(position);
                UserApp.showToast("删除成功！");
            }
        }


    }


}
