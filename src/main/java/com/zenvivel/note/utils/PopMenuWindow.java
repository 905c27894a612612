/*
 * Shows a full-screen popup menu whose list of items sits in an inner container placed beside an
 * anchor view. The constructor inflates the layout, connects the RecyclerView to an adapter over a
 * list this class owns, and creates the PopupWindow last. setItems refills that list, and showAt
 * places the container by setting its margins from computePosition, then opens the popup at the
 * screen origin. Picking an item calls the registered listener and then closes the popup; a tap on
 * the root layout or the menu key also closes it.
 */
package com.zenvivel.note.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivel.note.adapter.PopMenuRecyclerAdapter;
import com.zenvivel.note.bean.PopMenuMoreItem;
import com.fssmyxgs.hbbqapp.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenuWindow {
    private Context context;
    private FrameLayout rootLayout;
    private RelativeLayout containerLayout;
    private RecyclerView menuList;
    private ArrayList<PopMenuMoreItem> menuItems;
    private PopMenuRecyclerAdapter adapter;
    private PopupWindow popupWindow;
    private ItemSelectedListener listener;

    @SuppressLint("UseCompatLoadingForDrawables")
    public PopMenuWindow(Context context) {
        this.context = context;

        // This one list object is handed to the adapter, and setItems refills it in place rather
        // than replacing the reference.
        this.menuItems = new ArrayList();

        //加载布局文件
        View contentView = inflateLayout(context);
        rootLayout = contentView.findViewById(R.id.root);

        containerLayout = contentView.findViewById(R.id.container);
        //使popupwindow获取焦点，监听menu键
        contentView.setFocusableInTouchMode(true);

        // createAdapter, findMenuList and inflateLayout can be overridden and run inside this
        // constructor, so an override runs before a subclass constructor has set the subclass's
        // own fields.
        adapter = createAdapter(context, menuItems);
        menuList = findMenuList(contentView);
        menuList.setLayoutManager(new LinearLayoutManager(this.context));
        menuList.setAdapter(adapter);

        // This fires only after an item is tapped, which needs the popup to be showing, so
        // popupWindow (assigned at the end of the constructor) is set by then; the listener is
        // called before the menu closes.
        adapter.setOnPopMenuItemClickListener(new PopMenuRecyclerAdapter.OnPopMenuItemClickListener() {
            @Override
            public void onItemClick(int position, View item, PopMenuMoreItem model) {
                if(listener!=null) {
                    listener.onItemSelected(item, model, position);
                }
                popupWindow.dismiss();
            }
        });

        // The menu key is consumed only while the popup is showing; returning false leaves every
        // other key to normal handling.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow.isShowing())) {
                    popupWindow.dismiss();// 这里写明模拟menu的PopupWindow退出就行
                    return true;
                }
                return false;
            }
        });
        // The root fills the full-screen popup, so a tap that no child view handles reaches it and
        // closes the menu.
        rootLayout.setOnClickListener(this::onRootClicked);
        // MATCH_PARENT on both axes makes the popup cover the window, and the final true makes it
        // focusable so it receives the key events handled above.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Returns the screen x and y for the content's top-left corner: right-aligned with x_off taken
     * off, and placed below the anchor unless the space under it is smaller than the content
     * height, in which case it goes above.
     */
    private int[] computePosition(View anchorView, View contentView,
                                  int x_off, int y_off) {
        int[] position = { 0, 0};
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        //测量锚点高度
        int anchorHeight = anchorView.getHeight();
        //获取屏幕高度
        int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED with size 0, so the measured size
        // is the content's own wrapped size.
        contentView.measure(0, 0);
        //测量内容高度
        int contentHeight = contentView.getMeasuredHeight();
        //测量内容宽度
        int contentWidth = contentView.getMeasuredWidth();
        //测量锚点底部到屏幕底部高度
        int anchorHeightToScreenBottom = screenHeight - location[1]
                - anchorHeight;
        //判断放置内容是否要翻转
        boolean flip = anchorHeightToScreenBottom < contentHeight;
        // Example: screen width 1080, content width 400 and x_off 20 give x = 1080 - 400 - 20 =
        // 660.
        position[0] = screenWidth - contentWidth;
        position[0]-=x_off;
        // y_off moves the menu toward the anchor in both cases. Example: screen height 2000,
        // anchor top 1800, anchor height 100 leave 100 px below; content 300 is taller, so it
        // flips and y = 1800 - 300 + y_off.
        if (flip) {
            position[1] = location[1] - contentHeight;
            position[1] += y_off;
        } else {
            position[1] = location[1] + anchorHeight;
            position[1] -= y_off;
        }
        return position;
    }
    private void onRootClicked(View v){
        dismiss();
    }
    /**
     * A null list keeps the current items but still refreshes the adapter; an empty list clears
     * the menu.
     */
    public void setItems(List<PopMenuMoreItem> list){
        if(list!=null) {
            menuItems.clear();
            menuItems.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks isShowing first, so calling it while the menu is closed does nothing.
     */
    public void dismiss(){
        if(popupWindow!=null &&
                popupWindow.isShowing())
            popupWindow.dismiss();
    }

    protected RecyclerView findMenuList(View contentView){
        return contentView.findViewById(R.id.menu_listview);
    }

    public View getContentView(){
        if(popupWindow!=null)
            return popupWindow.getContentView();
        return null;
    }

    /**
     * getChildAt indexes the RecyclerView's attached child views, not adapter positions, so after
     * scrolling index 0 is the first visible row; an index outside the attached children returns
     * null.
     */
    public View getItemView(int position){
        if(menuList!=null)
            return menuList.getChildAt(position);
        return null;
    }

    protected PopMenuRecyclerAdapter createAdapter(Context context, ArrayList<PopMenuMoreItem> list){
        return new PopMenuRecyclerAdapter(context, list);
    }

    protected View inflateLayout(Context context){
        return LayoutInflater.from(context).inflate(R.layout.popmenu_more, null);
    }

    /**
     * A call while the menu is already showing is ignored, so its offsets are not applied.
     */
    public void showAt(View parent, int x_off, int y_off){
        if(!popupWindow.isShowing()){
            // The container alone is measured: the whole content view would count the margins
            // of the previous opening, and the menu would move on every opening.
            int[] position = computePosition(parent, containerLayout, x_off, y_off);
            // The cast needs the container's parent to give it MarginLayoutParams; otherwise it
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
            marginLayoutParams.leftMargin = position[0];
            marginLayoutParams.topMargin = position[1];
            containerLayout.setLayoutParams(marginLayoutParams);
            // The margins are screen positions, so the full-screen popup starts at the origin.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * A null listener turns off the callback, but tapping an item still closes the menu.
     */
    public void setOnItemSelectedListener(ItemSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Receives the tapped item's view, model and position before the menu is dismissed.
     */
    public interface ItemSelectedListener{
        void onItemSelected(View view, PopMenuMoreItem currentSelected, int position);
    }
}
