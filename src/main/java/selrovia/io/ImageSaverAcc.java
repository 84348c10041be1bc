package selrovia.io;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Accessory of the image save dialog: which files are written beside the image.
 * Flags: 1 options as text (.txt), 2 record (.xml), 4 mycelia (.mycelia.xml).
 */
public class ImageSaverAcc extends JPanel
{
  JCheckBox cbText = new JCheckBox("Options as text (.txt)");
  JCheckBox cbXML = new JCheckBox("Record (.xml)");
  JCheckBox cbMyc = new JCheckBox("Mycelia (.mycelia.xml)");

  public ImageSaverAcc()
  {
    super(new GridLayout(0, 1));
    add(cbText);
    add(cbXML);
    add(cbMyc);
  }

  public void setFlags(int flags)
  {
    cbText.setSelected((flags & 1) != 0);
    cbXML.setSelected((flags & 2) != 0);
    cbMyc.setSelected((flags & 4) != 0);
  }

  public int getFlags()
  {
    return (cbText.isSelected() ? 1 : 0) | (cbXML.isSelected() ? 2 : 0) | (cbMyc.isSelected() ? 4 : 0);
  }
}
