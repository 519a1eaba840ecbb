package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The file tree of a backup set on Mac OS: above the tree a row of places (Computer, Home,
 * Applications, Favorites), a click on one showing the tree from there. The pressed button shows
 * its icon tinted.
 */
public class MacStylePathPanel
    extends FileSystemTree
{
    /** The place the tree shows; null until the panel is built, which shows the Computer. */
    protected String place = null;

    JLabel computerToggle = new JLabel(computerIcon);
    JLabel homeLabel = new JLabel(homeIcon);
    JLabel applicationsToggle = new JLabel(applicationsIcon);
    JLabel favoritesToggle = new JLabel(favoritesIcon2);

    final static Icon computerIcon = myComputerIcon;

    final static Icon homeIcon = myDocIcon;

    final static Icon applicationsIcon = groupIcon;

    final static Icon favoritesIcon2 = favoritesIcon;

    /**
     * One tinted icon per place, built once and shared by every panel.
     */
    final static Icon computerAdaptedIcon = new TintedIcon(computerIcon);

    final static Icon homeAdaptedIcon = new TintedIcon(homeIcon);

    final static Icon applicationsAdaptedIcon = new TintedIcon(applicationsIcon);

    final static Icon favoritesAdaptedIcon = new TintedIcon(favoritesIcon2);

    public MacStylePathPanel(BackupSet settings)
    {
        super(settings);

        computerToggle.addMouseListener(new ButtonIconListener(this));
        homeLabel.addMouseListener(new HomeButtonMouseListener(this));
        applicationsToggle.addMouseListener(new ApplicationsButtonMouseAdapter(this));
        favoritesToggle.addMouseListener(new FavoritesMouseListener(this));

        JPanel places = new JPanel(new FlowLayout(FlowLayout.LEFT));
        places.add(computerToggle);
        places.add(homeLabel);
        places.add(applicationsToggle);
        places.add(favoritesToggle);
        add(places, BorderLayout.NORTH);
    }

    /**
     * Shows the tree from a place: "Computer", "Home", "Applications" or "Favorites".
     */
    protected final void refreshTree(String place)
    {
        // The field is set before the reload because createRootNode reads it.
        this.place = place;

        reloadTree();
    }

    /**
     * The Computer shows the file system's roots; another place its folder alone.
     */
    protected RootNode createRootNode()
    {
        // Null and "Computer" show the roots. "Home" and any other name show the home folder.
        if (place == null || "Computer".equals(place))
        {
            return super.createRootNode();
        }

        File dir = new File(System.getProperty("user.home"));

        if ("Applications".equals(place))
        {
            // An absolute folder, not one under the home folder.
            dir = new File("/Applications");
        }
        else if ("Favorites".equals(place))
        {
            // Under the home folder: home/Library/Favorites.
            dir = new File(dir, "Library/Favorites");
        }

        // An empty root holds the one folder node, so the place shows as the tree's top folder.
        FileTreeNodeBase root = new FileTreeNodeBase(this);
        FileTreeNodeBase node = new FileTreeNodeBase(this, dir, folderClosedIcon, dir.getPath(), true);

        node.markExpandable();

        root.add(node);

        return root;
    }
}
