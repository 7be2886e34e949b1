/*
 * Shows saved login accounts as a dropdown list for an UnlockEditText. showDropDown stores the
 * field, builds the account names from LoginStore minus the one currently typed, sizes the list
 * and hands the names to SpinerAdapter. Picking a row dismisses the window, passes the account to
 * the ItemSelectListener, then removes it from the fetched records. Whenever no other records
 * remain, the field is told to refresh with "none"; dismiss also calls the field's closeDropOn and
 * rechecks the records after 500 ms.
 */
package com.belvilio.sdk.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvilio.R;
import com.belvilio.sdk.ui.SpinerAdapter;
import com.belvilio.sdk.ui.UsernameDropdownAdapter.ItemSelectListener;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.widget.UnlockEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
  private Context context;
  private ListView listView;
  private SpinerAdapter adapter;
  private ItemSelectListener selectListener;

  /**
   * Set by showDropDown and cleared by dismiss; isShown reports it.
   */
  private boolean shown = false;
  private UnlockEditText editText = null;

  public SpinerPopWindow(Context context) {
    super(context);
    this.context = context;

    initView(); // popwindow布局初始化
  }

  /**
   * The break after removal matters, since continuing the for-each loop after removing from the
   * list would throw ConcurrentModificationException. It calls editText without a null check, so
   * it relies on showDropDown having set the field.
   */
  private void removeAccount(String s) {
    List<Map<String, String>> records = LoginStore.getLoginRecords(context);
    if (records == null) return;
    if (!TextUtils.isEmpty(s)) {
      for (Map<String, String> record : records) {
        if (record.get("account").equals(s)) {
          records.remove(record);
          break;
        }
      }
    }
    if (records.size() == 0) {
      editText.refreshOperation("none");
    }
  }

  private void initView() {
    View view = LayoutInflater.from(context).inflate(R.layout.unlock_window_spinerpop, null);
    setContentView(view);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    // A colour value of 0 is fully transparent, so only the inflated layout shows.
    ColorDrawable dw = new ColorDrawable(0x0000);
    setBackgroundDrawable(dw);

    listView = (ListView) view.findViewById(R.id.spinerpop_listview);
    adapter = new SpinerAdapter(context);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  private List<String> getNameList() {
    List<String> result = new ArrayList<>();
    List<Map<String, String>> records = LoginStore.getLoginRecords(context);
    result.clear();
    if (records == null) {
      Logger.d("List<Map<String, String>> == null");
      if (editText != null) {
        editText.refreshOperation("none");
      }
      return result;
    }

    // Leaves out the account already typed in the field, so the list only offers the others.
    if (editText != null) {
      // 删除列表中存在的当前用户记录
      String current = editText.getInputText();
      if (!TextUtils.isEmpty(current)) {
        for (Map<String, String> record : records) {
          if (record.get("account").equals(current)) {
            records.remove(record);
            break;
          }
        }
      }
    }
    if (records.size() == 0) {
      Logger.d("list.size() = 0 ");
      if (editText != null) {
        editText.refreshOperation("none");
      }
    }
    // Names keep the order of the stored records.
    for (Map<String, String> map : records) {
      result.add(map.get("account"));
    }
    return result;
  }

  public void setSelectListener(ItemSelectListener l) {
    this.selectListener = l;

  }

  public void showDropDown(UnlockEditText e, int matchWidth) {
    shown = true;
    editText = e;
    List<String> list = getNameList();
    // A matchWidth of -1 leaves the adapter's items unchanged.
    if (list != null && matchWidth != -1) {
      // Lists of 1 to 3 rows get an exact height: for example, 3 rows of 80 px each (40 dp at
      // density 2) plus 2 dividers of 1 px give 242 px. Longer lists keep the layout's own height.
      if (list.size() < 4 && list.size() > 0) {
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height =
            list.size() * DensityUtil.dip2px(context, 40.0F) + listView.getDividerHeight() * (list.size() - 1);
        listView.setLayoutParams(layoutParams);
      }
      adapter.setItems(list, matchWidth);
    }
  }

  public boolean isShown() {
    return shown;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    shown = false;
    if (editText != null) {
      editText.closeDropOn();
      Logger.log("SpinerPopWindow - dismiss closeDropOn() do");
      // The delayed call runs only for its side effect of refreshing the field when no other
      // records are left; the list it builds is discarded.
      editText.postDelayed(new Runnable() {
        @Override
        public void run() {
          getNameList();
          Logger.log("SpinerPopWindow - dismiss getNameList() do");
        }
      }, 500L);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Dismisses before notifying, so the field's closeDropOn has already run when the listener is
    // called.
    dismiss();
    if (selectListener != null) {
      String s = adapter.getItem(i).toString();
      selectListener.onItemSelected(s);
      removeAccount(s);
    }
  }
}
