/*
 * Turns a view inflated from one of six layouts into its generated binding object. A layout
 * resource id is first mapped to a small local code, and then the view's tag must exactly match
 * that layout's "layout/<name>_0" string before the binding is built. The two inner tables run the
 * other way: InnerLayoutIdLookup turns a tag string back into a layout id, and InnerBrLookup turns
 * a BR variable id into its name. collectDependencies adds the base-adapters mapper from the
 * data-binding library alongside this one.
 */
package com.garnelix.harmonyhub;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because a missing key in the SparseIntArray reads as 0, and the "> 0"
   * tests below depend on that.
   */
  private static final int LAYOUT_CHANGEWIFI = 1;

  private static final int LAYOUT_SETUPOTHERNETWORKMV = 2;

  private static final int LAYOUT_SONOSLISTITEM = 3;

  private static final int LAYOUT_TRANSPARENTDIALOG = 4;

  private static final int LAYOUT_WIFILISTITEM = 5;

  private static final int LAYOUT_ZONECONTROLLISTITEM = 6;

  /**
   * Filled once, in the static block below, when the class loads; it maps each R.layout id to its
   * local code.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.change_wifi, LAYOUT_CHANGEWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.setup_other_network_mv, LAYOUT_SETUPOTHERNETWORKMV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.sonos_list_item, LAYOUT_SONOSLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.transparentdialog, LAYOUT_TRANSPARENTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.wifi_list_item, LAYOUT_WIFILISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.garnelix.harmonyhub.R.layout.zone_control_list_item, LAYOUT_ZONECONTROLLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id that is not in the table this is 0, so the method skips to the final return
    // of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose view has no tag is an error, not a "not handled" result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CHANGEWIFI: {
          // The tag must be exactly "layout/change_wifi_0"; any other tag throws instead of
          // returning null, and every case below follows the same pattern.
          if ("layout/change_wifi_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.ChangeWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for change_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_SETUPOTHERNETWORKMV: {
          if ("layout/setup_other_network_mv_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.SetupOtherNetworkMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setup_other_network_mv is invalid. Received: " + tag);
        }
        case  LAYOUT_SONOSLISTITEM: {
          if ("layout/sonos_list_item_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.SonosListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sonos_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSPARENTDIALOG: {
          if ("layout/transparentdialog_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.TransparentdialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for transparentdialog is invalid. Received: " + tag);
        }
        case  LAYOUT_WIFILISTITEM: {
          if ("layout/wifi_list_item_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.WifiListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wifi_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ZONECONTROLLISTITEM: {
          if ("layout/zone_control_list_item_0".equals(tag)) {
            return new com.garnelix.harmonyhub.databinding.ZoneControlListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for zone_control_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside the six-entry table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup happens.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only views[0] is checked for a tag, and the method returns null whether
    // or not that check passes.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get gives null for an id with no entry; for example BR.presenter (2) gives
    // "presenter".
    return InnerBrLookup.sKeys.get(id);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, so callers cannot tell them apart.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  public static class InnerBrLookup {
    /**
     * Has six entries, one per BR constant, including "_all" at id 0.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(com.garnelix.harmonyhub.BR.changeViewModel, "changeViewModel");
      sKeys.put(com.garnelix.harmonyhub.BR.presenter, "presenter");
      sKeys.put(com.garnelix.harmonyhub.BR.setupothernetworkviewmodel, "setupothernetworkviewmodel");
      sKeys.put(com.garnelix.harmonyhub.BR.testVariable, "testVariable");
      sKeys.put(com.garnelix.harmonyhub.BR.viewModel, "viewModel");
      sKeys.put(com.garnelix.harmonyhub.BR._all, "_all");
    }

    /**
     * The private constructor means the class is only a holder for the static table.
     */
    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so the two tables must stay in
     * step.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/change_wifi_0", com.garnelix.harmonyhub.R.layout.change_wifi);
      sKeys.put("layout/setup_other_network_mv_0", com.garnelix.harmonyhub.R.layout.setup_other_network_mv);
      sKeys.put("layout/sonos_list_item_0", com.garnelix.harmonyhub.R.layout.sonos_list_item);
      sKeys.put("layout/transparentdialog_0", com.garnelix.harmonyhub.R.layout.transparentdialog);
      sKeys.put("layout/wifi_list_item_0", com.garnelix.harmonyhub.R.layout.wifi_list_item);
      sKeys.put("layout/zone_control_list_item_0", com.garnelix.harmonyhub.R.layout.zone_control_list_item);
    }

    private InnerLayoutIdLookup() {
    }
  }
}
