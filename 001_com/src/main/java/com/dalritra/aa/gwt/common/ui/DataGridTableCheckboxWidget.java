/*
 * Adds a leading checkbox column and a select-all header checkbox to the data grid, backed by a
 * MultiSelectionModel that every constructor installs. Each row checkbox shows the row's selection
 * state. Each time a row value is read for rendering, updateSelectAll recomputes whether every row
 * is selected and sets the header to match. Clicking the header either selects every row from
 * getRawTableData or clears the model. setDisableHeaderCheckbox makes the header render as a
 * disabled input and keeps it unchecked on later recomputes.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class DataGridTableCheckboxWidget<T> extends DataGridTableWidget<T>
{
  protected boolean disableHeaderCheckbox = false;
  protected CheckboxCellHeader header;
  
  /**
   * Keeps its own checked flag, apart from the header's. Only the header's click updater sets that
   * flag, and only the disabled rendering reads it.
   */
  class HeaderCheckboxCell extends CheckboxCell {
    public HeaderCheckboxCell(boolean dependsOnSelection, boolean handlesSelection) {
      super(dependsOnSelection, handlesSelection);
    }
    
    boolean isChecked = false;
    
    public void setChecked(boolean val) {
      isChecked = val;
    }
    
    public boolean isChecked() {
      return isChecked;
    }

    private final SafeHtml INPUT_CHECKED_DISABLED = SafeHtmlUtils.fromSafeConstant(
        "<input type=\"checkbox\" tabindex=\"-1\" checked disabled=\"disabled\"/>");
      private final SafeHtml INPUT_UNCHECKED_DISABLED = SafeHtmlUtils.fromSafeConstant(
        "<input type=\"checkbox\" tabindex=\"-1\" disabled=\"disabled\"/>");

    
    @Override
    public void render(Cell.Context context, Boolean value, SafeHtmlBuilder sb) {
      // When disabled, the inherited rendering goes into a throwaway builder and fixed disabled
      // markup is written instead. That markup follows the last header click, not updateSelectAll.
      if (disableHeaderCheckbox) {
        super.render(context, value, new SafeHtmlBuilder());
        if (isChecked()) {
          sb.append(INPUT_CHECKED_DISABLED);
        } else {
          sb.append(INPUT_UNCHECKED_DISABLED);
        }
      } else {
        super.render(context, value, sb);
      }
    }
  }

  protected class CheckboxCellHeader extends Header<Boolean>
  {
    protected boolean checked = false;
    HeaderCheckboxCell headerCell;

    public CheckboxCellHeader(HeaderCheckboxCell cell) {
      super(cell);
      headerCell = cell;
      // Runs when the user toggles the header. True selects each row in the raw data; false clears
      // the whole selection model. The casts hold because setupSelModel installs a
      // MultiSelectionModel.
      setUpdater(new ValueUpdater<Boolean>() {
        @Override
        public void update(Boolean value) {
          setChecked(value);
          headerCell.setChecked(value);
          if (value) {
            List<T> l = getRawTableData();
            for (T x : l) {
              ((MultiSelectionModel<T>) getSelectionModel())
                  .setSelected(x, true);
            }
          } else {
            ((MultiSelectionModel<T>) getSelectionModel()).clear();
          }
        }
      });
    }

    public void setChecked(boolean check) {
      checked = check;
    }

    public Boolean getValue() {
      return checked;
    }

    public boolean isChecked() {
      return checked;
    }
  }

  class CheckColumnComparator implements Comparator<Boolean>
  {
    public int compare(Boolean o1, Boolean o2) {
      // False sorts before true. A null Boolean in o1 throws a NullPointerException.
      return o1.compareTo(o2);
    }
  }

  /**
   * Each constructor runs super, then setupSelModel, then insertCheckboxColumn. The selection
   * model must exist before the column and header that cast it are created.
   */
  public DataGridTableCheckboxWidget(DataGridTableWidget.ColInfo<T>[] columns) {
    super(columns);
    setupSelModel();
    insertCheckboxColumn();
  }

  public DataGridTableCheckboxWidget(DataGrid.Resources style) {
    super(style);
    setupSelModel();
    insertCheckboxColumn();
  }

  public DataGridTableCheckboxWidget(List<DataGridTableWidget.ColInfo<T>> columns, DataGrid.Resources style) {
    super(columns, style);
    setupSelModel();
    insertCheckboxColumn();
  }

  public DataGridTableCheckboxWidget(List<DataGridTableWidget.ColInfo<T>> columns) {
    super(columns);
    setupSelModel();
    insertCheckboxColumn();
  }
  
  protected DataGridTableCheckboxWidget() {
    super();
    setupSelModel();
    insertCheckboxColumn();
  }
  
  private void setupSelModel() {
    selModel = new MultiSelectionModel<T>();
    // The checkbox event manager makes selection change through checkbox clicks rather than plain
    // row clicks.
    table.setSelectionModel(selModel, 
        (CellPreviewEvent.Handler<T>) DefaultSelectionEventManager.<T>createCheckboxManager());
    table.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.ENABLED);
  }

  public void insertCheckboxColumn() {
    insertCheckboxColumn(0);
  }

  public void insertCheckboxColumn(int beforeIdx) {
    // The cell takes its value from the selection model and leaves the updating to the event
    // manager; the column is 3.3em wide.
    Column<T, ?> col = new Column<T, Boolean>(new CheckboxCell(true, false))
    {
      @Override
      public Boolean getValue(T object) {
        // Reading a row value also triggers a scan of all rows. With 100 rows all selected, one
        // redraw can make up to 100 × 100 selection checks.
        boolean isSelected = getSelectionModel().isSelected(object);
        updateSelectAll(isSelected);
        return isSelected;
      }
    };
    header = new CheckboxCellHeader(new HeaderCheckboxCell(true, false));
    ColInfo<T> colInfo = new ColInfo<T>("3.3em", col, header);
    insertColumn(beforeIdx, colInfo);
  }

  /**
   * Copies the selected set into a new list, in the set's iteration order.
   */
  public List<T> getCheckboxSelected() {
    Set<T> selected =  ((MultiSelectionModel<T>) getSelectionModel()).getSelectedSet();
    List<T> list = new ArrayList<T>();
    for (T d : selected) {
      list.add(d);
    }
    return list;
  }
  
  public Set<T> getCheckboxSelectedSet() {
    return ((MultiSelectionModel<T>) getSelectionModel()).getSelectedSet();
  }
  
  public void setDisableHeaderCheckbox(boolean disable) {
    disableHeaderCheckbox = disable;
    // The headers are redrawn at once so the disabled markup shows. The header's checked flag
    // changes only on the next updateSelectAll.
    table.redrawHeaders();
  }
  
  public boolean hasDisabledHeaderCheckbox() {
    return disableHeaderCheckbox;
  }

  private void updateSelectAll(boolean objectSelected) {
    // An unselected row, or a disabled header, gives false at once with no scan. Otherwise the
    // loop stops at the first unselected row. For example, with three rows and the second
    // unselected, it breaks before checking the third. Empty data with a selected row leaves the
    // header checked.
    boolean select = objectSelected && !disableHeaderCheckbox;
    List<T> l = getRawTableData();
    for (T x : l) {
      if (!select)
        break;
      select &= ((MultiSelectionModel<T>) getSelectionModel()).isSelected(x);
    }
    header.setChecked(select);
    table.redrawHeaders();
  }
}
