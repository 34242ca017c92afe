package vn.me.screen;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;
import vn.me.screen.common.Assets;
import vn.me.screen.common.Layout;

// A modal form: a title, then one TextField per type (0 text, 1 digits, 2 password), each under its label if labels are given.
// ok is the dialog's middle command (a field's own middle command wins while it has focus), cancel the right one.
public class InputScreen extends Dialog
{
  public TextField[] items;
  public boolean numericOnly;

  public InputScreen(String prompt, Command ok, Command cancel, int type)
  {
    this(prompt, null, new int[] { type }, ok, cancel);
  }

  public InputScreen(String title, String[] labels, int[] types, Command ok, Command cancel)
  {
    this.padding = Layout.padding;
    this.spacing = 2;
    this.cyclic = true;
    this.width = Math.min(BaseCanvas.width - (Layout.padding << 2), 200);
    addLabel(title).align = 17;
    this.items = new TextField[types.length];
    for (int i = 0; i < types.length; i++) {
      if (labels != null) {
        addLabel(labels[i]);
      }
      this.items[i] = new TextField(0, 0, 0, Assets.defaultFont.getHeight() + 6);
      this.items[i].inputType = types[i];
      add(this.items[i]);
    }
    relayout(1);
    Component last = this.children[this.children.length - 1];
    int h = last.y + last.height + this.padding;
    setBounds(BaseCanvas.width - this.width >> 1, BaseCanvas.height - Layout.softKeyHeight - h >> 1, this.width, h);
    this.middleCommand = ok;
    this.rightCommand = cancel;
    this.focusedChild = this.items[0];
  }

  private Label addLabel(String text)
  {
    Label label = new Label(text);
    label.height = label.font.wrap(label.text, this.width - (this.padding << 1)).length * label.font.getHeight() + 2;
    add(label);
    return label;
  }

  public String getValue(int i)
  {
    return this.items[i].getText();
  }
}
