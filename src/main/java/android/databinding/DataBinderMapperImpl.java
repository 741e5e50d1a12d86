/*
 * Turns layout resource ids and view tags into binding objects for six layouts. getDataBinder
 * checks the root view's tag against the expected "layout/<name>_0" string and builds the matching
 * binding. getLayoutId maps in the other direction, from a tag to a layout id. convertBrIdToString
 * maps an index to a variable name from a fixed table. The two switches must list the same
 * layouts, or a layout can be bound but not found from its tag, or the reverse.
 */
package android.databinding;

import android.view.View;

import com.garnelix.harmonyhub.databinding.ChangeWifiBinding;
import com.garnelix.harmonyhub.databinding.SetupOtherNetworkMvBinding;
import com.garnelix.harmonyhub.databinding.SonosListItemBinding;
import com.garnelix.harmonyhub.databinding.TransparentdialogBinding;
import com.garnelix.harmonyhub.databinding.WifiListItemBinding;
import com.garnelix.harmonyhub.databinding.ZoneControlListItemBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Layout ids not listed here fall through to null instead of throwing. A listed layout whose
    // root view has no tag throws RuntimeException, and a view with the wrong tag throws
    // IllegalArgumentException that includes the tag it received.
    switch(layoutId) {
      case com.garnelix.harmonyhub.R.layout.change_wifi: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // The check uses String.equals on the tag, so a tag that is not a String, or a String with
        // another suffix, never matches and goes on to the IllegalArgumentException.
        if ("layout/change_wifi_0".equals(tag)) {
          return new ChangeWifiBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for change_wifi is invalid. Received: " + tag);
      }
      case com.garnelix.harmonyhub.R.layout.setup_other_network_mv: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/setup_other_network_mv_0".equals(tag)) {
          return new SetupOtherNetworkMvBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for setup_other_network_mv is invalid. Received: " + tag);
      }
      case com.garnelix.harmonyhub.R.layout.sonos_list_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/sonos_list_item_0".equals(tag)) {
          return new SonosListItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for sonos_list_item is invalid. Received: " + tag);
      }
      case com.garnelix.harmonyhub.R.layout.transparentdialog: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/transparentdialog_0".equals(tag)) {
          return new TransparentdialogBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for transparentdialog is invalid. Received: " + tag);
      }
      case com.garnelix.harmonyhub.R.layout.wifi_list_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/wifi_list_item_0".equals(tag)) {
          return new WifiListItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for wifi_list_item is invalid. Received: " + tag);
      }
      case com.garnelix.harmonyhub.R.layout.zone_control_list_item: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/zone_control_list_item_0".equals(tag)) {
          return new ZoneControlListItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for zone_control_list_item is invalid. Received: " + tag);
      }
    }
    return null;
  }

  /**
   * The multi-view overload returns null for every layout id, so none of these six layouts can be
   * bound from an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The null check must come first, because a switch on a null String throws
    // NullPointerException. A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/change_wifi_0": {
        return  com.garnelix.harmonyhub.R.layout.change_wifi;
      }
      case "layout/transparentdialog_0": {
        return  com.garnelix.harmonyhub.R.layout.transparentdialog;
      }
      case "layout/wifi_list_item_0": {
        return  com.garnelix.harmonyhub.R.layout.wifi_list_item;
      }
      case "layout/setup_other_network_mv_0": {
        return  com.garnelix.harmonyhub.R.layout.setup_other_network_mv;
      }
      case "layout/sonos_list_item_0": {
        return  com.garnelix.harmonyhub.R.layout.sonos_list_item;
      }
      case "layout/zone_control_list_item_0": {
        return  com.garnelix.harmonyhub.R.layout.zone_control_list_item;
      }
      default:
        break;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Out-of-range ids give null instead of an ArrayIndexOutOfBoundsException. With six entries,
    // id 2 gives "presenter", while id 6 or -1 gives null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * The array index is the id passed to convertBrIdToString, so inserting or reordering entries
   * changes which name every existing id resolves to.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
        "_all"
        ,"changeViewModel"
        ,"presenter"
        ,"setupothernetworkviewmodel"
        ,"testVariable"
        ,"viewModel"};
  }
}
