/*
 * Shows a modal dialog where the user browses with a JFileChooser on the left and builds an
 * ordered list of files in a JList on the right. Every list edit (add, add all, remove, remove
 * all, reset, move up, move down) copies the current model into an ArrayList, changes that copy,
 * and installs it as the list's new data with setListData. OK, Cancel and closing the window set
 * wasCancelled and dispose the dialog. Because the dialog is modal, the caller can set a start
 * folder with setDirectory, show the dialog, and after it closes read wasCancelled,
 * getSelectedFilesAsString and getDirectory.
 */
package main;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

//-----------------------------------------------------------------------
public class MultiFileDialog extends JDialog
{
    
    //-------------------------------------------------------------------
    public MultiFileDialog(LikeCDFrame frame)
    {
        // Passing true makes the dialog modal, so showing it blocks the caller until one of the
        // closing paths calls dispose.
        super(frame,true);  // modal
        // Enabling window events lets processWindowEvent receive WINDOW_CLOSING even though no
        // WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            // Any exception from building the layout is only printed, so the dialog can still be
            // shown with a partly built interface.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //-------------------------------------------------------------------
    private void jbInit() throws Exception
    {
        contentPane = (JPanel)getContentPane();
        upButton.setText("Move Up");
        upButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                upButton_actionPerformed(e);
            }
        });
        contentPane.setLayout(gridBagLayout1);
        // The size is set here because the centering code at the end of this method reads it back
        // with getSize.
        setSize(new Dimension(850, 400));
        setTitle("Choose file(s) for one of the audio streams to compare. Multiple files allowed in the professional version.");
        addButton.setMaximumSize(new Dimension(105, 22));
        addButton.setMinimumSize(new Dimension(85, 22));
        addButton.setPreferredSize(new Dimension(85, 22));
        addButton.setText("> Add >");
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addButton_actionPerformed(e);
            }
        });
        downButton.setText("Move Down");
        downButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                downButton_actionPerformed(e);
            }
        });
        fileChooser.setMinimumSize(new Dimension(450, 250));
        fileChooser.setPreferredSize(new Dimension(500, 250));
        // Multi-selection lets the Add button take several files at once, and the chooser's own
        // buttons are hidden because this dialog's OK and Cancel end the dialog instead.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setFileFilter(new AudioFileFilter());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        removeButton.setMaximumSize(new Dimension(95, 22));
        removeButton.setMinimumSize(new Dimension(95, 22));
        removeButton.setPreferredSize(new Dimension(95, 22));
        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeButton_actionPerformed(e);
            }
        });
        jScrollPane1.setMinimumSize(new Dimension(350, 24));
        jScrollPane1.setPreferredSize(new Dimension(300, 132));
        okButton.setMaximumSize(new Dimension(80, 22));
        okButton.setMinimumSize(new Dimension(80, 22));
        okButton.setPreferredSize(new Dimension(80, 22));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setMaximumSize(new Dimension(80, 22));
        cancelButton.setMinimumSize(new Dimension(80, 22));
        cancelButton.setPreferredSize(new Dimension(80, 22));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        removeAllButton.setText("Remove All");
        removeAllButton.setMaximumSize(new Dimension(80, 22));
        removeAllButton.setMinimumSize(new Dimension(80, 22));
        removeAllButton.setPreferredSize(new Dimension(80, 22));
        removeAllButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeAllButton_actionPerformed(e);
            }
        });
        addAllButton.setText("> Add All >");
        addAllButton.setMaximumSize(new Dimension(80, 22));
        addAllButton.setMinimumSize(new Dimension(80, 22));
        addAllButton.setPreferredSize(new Dimension(80, 22));
        addAllButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addAllButton_actionPerformed(e);
            }
        });
        resetButton.setText("Reset");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                resetButton_actionPerformed(e);
            }
        });
        // The chooser fills column 0 across rows 0 to 7, and the scrolling list takes columns 4
        // and 5, rows 1 to 6. The list's weightx of 10 against the chooser's 1.0 gives it most of
        // any extra width. The add and remove buttons sit in columns 1 to 3, and OK and Cancel sit
        // in column 6.
        contentPane.add(fileChooser, new GridBagConstraints(0, 0, 1, 8, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(4, 12, 0, 0), 0, 0));
        contentPane.add(jScrollPane1, new GridBagConstraints(4, 1, 2, 6, 10.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        // The JList goes into the scroll pane's viewport, so a long file list scrolls instead of
        // stretching the layout.
        jScrollPane1.getViewport().add(fileList, null);
        contentPane.add(addButton, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 4, 2, 4), 0, 0));
        contentPane.add(jLabel1, new GridBagConstraints(1, 1, 2, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(12, 0, 0, 0), 0, 0));
        contentPane.add(jLabel2, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(removeButton, new GridBagConstraints(1, 4, 3, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 0, 4), 0, 0));
        contentPane.add(okButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(12, 6, 4, 6), 0, 0));
        contentPane.add(cancelButton, new GridBagConstraints(6, 1, 1, 2, 0.0,
                0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 7), 0, 0));
        // Move Up sits above the list in row 0 and Move Down below it in row 7, so both line up
        // with the list column.
        contentPane.add(upButton, new GridBagConstraints(4, 0, 1, 1, 0.5, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(12, 0, 4, 0), 0, 0));
        contentPane.add(downButton, new GridBagConstraints(4, 7, 1, 1, 0.5,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(4, 0, 12, 0), 0, 0));
        contentPane.add(removeAllButton, new GridBagConstraints(2, 5, 2, 1,
                0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 23, 4), 0, 0));
        contentPane.add(addAllButton, new GridBagConstraints(3, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(1, 4, 4, 4), 0, 0));
        contentPane.add(resetButton, new GridBagConstraints(3, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 4, 0, 4), 0, 0));
        
        // These lines center the dialog on the screen. The size is first clamped to the screen so
        // neither offset goes negative, but only the location uses the clamped values and the
        // dialog keeps its size. For example, on a 1280x800 screen the 850x400 dialog is placed at
        // (215, 200).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        if (size.height > screenSize.height)
        {
            size.height = screenSize.height;
        }
        if (size.width > screenSize.width)
        {
            size.width = screenSize.width;
        }
        setLocation((screenSize.width - size.width) / 2,
                (screenSize.height - size.height) / 2);
    }
    
    //-------------------------------------------------------------------
    @Override
	protected void processWindowEvent(WindowEvent e)
    {
        // The superclass handles the event first, and then closing the window is treated exactly
        // like Cancel.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            this.wasCancelled = true;
            dispose();
        }
    }
    
    //-------------------------------------------------------------------
    void addButton_actionPerformed(ActionEvent e)
    {
        // Keeps all current entries in order and appends each selected chooser entry that is not a
        // directory. Nothing checks for duplicates, so a file already in the list is appended
        // again.
        File[] selectedFiles = fileChooser.getSelectedFiles();
        ArrayList listContents = new ArrayList();
        ListModel fileListModel = fileList.getModel();
        for (int i = 0; i < fileListModel.getSize(); i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        for (int j = 0; j < selectedFiles.length; j++)
        {
            if (!selectedFiles[j].isDirectory())
            {
                listContents.add(selectedFiles[j]);
            }
        }
        Object[] objects = new Object[listContents.size()];
        listContents.toArray(objects);
        // setListData installs a new model, which is why every editing method rebuilds the full
        // contents instead of changing one element.
        fileList.setListData(objects);
    }
    
    //-------------------------------------------------------------------
    void removeButton_actionPerformed(ActionEvent e)
    {
        ListModel fileListModel = fileList.getModel();
        int[] selectedIndices = fileList.getSelectedIndices();
        // The selected indices go into a set so each model position can be checked in one lookup,
        // and only unselected entries are copied over. For example, with [a, b, c, d] and indices
        // 1 and 3 selected, the list becomes [a, c]. With nothing selected, the list is rebuilt
        // unchanged.
        HashSet selectedIndexSet = new HashSet();
        for (int j = 0; j < selectedIndices.length; j++)
        {
            selectedIndexSet.add(new Integer(selectedIndices[j]));
        }
        ArrayList listContents = new ArrayList();
        for (int i = 0; i < fileListModel.getSize(); i++)
        {
            if (!selectedIndexSet.contains(new Integer(i)))
            {
                listContents.add(fileListModel.getElementAt(i));
            }
        }
        Object[] objects = new Object[listContents.size()];
        listContents.toArray(objects);
        fileList.setListData(objects);
    }
    
    //-------------------------------------------------------------------
    void upButton_actionPerformed(ActionEvent e)
    {
        // Acts only when exactly one entry is selected and it is not already first.
        int[] selectedIndices = fileList.getSelectedIndices();
        if (selectedIndices.length != 1) return;
        int selectedIndex = selectedIndices[0];
        if (selectedIndex == 0) return;
        ListModel fileListModel = fileList.getModel();
        ArrayList listContents = new ArrayList();
        // Copies the entries before the one above the selection, then the selected entry, then the
        // one it passes, then the rest. For example, selecting index 2 in [a, b, c, d] gives [a,
        // c, b, d].
        for (int i = 0; i < selectedIndex - 1; i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        listContents.add(fileListModel.getElementAt(selectedIndex));
        listContents.add(fileListModel.getElementAt(selectedIndex - 1));
        for (int i = selectedIndex + 1; i < fileListModel.getSize(); i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        Object[] objects = new Object[listContents.size()];
        listContents.toArray(objects);
        fileList.setListData(objects);
        // Reselecting the moved entry at its new index lets repeated presses keep moving the same
        // file upward.
        fileList.setSelectedIndex(selectedIndex - 1);
    }
    
    //-------------------------------------------------------------------
    void downButton_actionPerformed(ActionEvent e)
    {
        // Mirrors the move-up logic. An empty list returns at the selection check, so the
        // last-index test below is never reached with size 0.
        int[] selectedIndices = fileList.getSelectedIndices();
        if (selectedIndices.length != 1) return;
        int selectedIndex = selectedIndices[0];
        ListModel fileListModel = fileList.getModel();
        if (selectedIndex == fileListModel.getSize() - 1) return;
        ArrayList listContents = new ArrayList();
        for (int i = 0; i < selectedIndex; i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        // The next entry is written before the selected one to swap them. For example, selecting
        // index 1 in [a, b, c, d] gives [a, c, b, d], and the selection follows to index 2.
        listContents.add(fileListModel.getElementAt(selectedIndex + 1));
        listContents.add(fileListModel.getElementAt(selectedIndex));
        for (int i = selectedIndex + 2; i < fileListModel.getSize(); i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        Object[] objects = new Object[listContents.size()];
        listContents.toArray(objects);
        fileList.setListData(objects);
        fileList.setSelectedIndex(selectedIndex + 1);
    }
    
    //-------------------------------------------------------------------
    void cancelButton_actionPerformed(ActionEvent e)
    {
        // Closes the dialog through the same path as the window close button, so the caller sees
        // wasCancelled true.
        this.wasCancelled = true;
        dispose();
    }
    
    //-------------------------------------------------------------------
    void okButton_actionPerformed(ActionEvent e)
    {
        // Only this button clears the flag, so a true result from wasCancelled means the dialog
        // ended any other way.
        this.wasCancelled = false;
        dispose();
    }
    
    //-------------------------------------------------------------------
    public void setDirectory(File dir)
    {
        // The folder is handed straight to the chooser, so it should be set before the dialog is
        // shown.
        fileChooser.setCurrentDirectory(dir);
    }
    
    //-------------------------------------------------------------------
    public File getDirectory()
    {
        // Returns the chooser's folder at the time of the call, which after closing is the folder
        // the user last browsed to.
        return (fileChooser.getCurrentDirectory());
    }
    
    //-------------------------------------------------------------------
    public String getSelectedFilesAsString()
    {
        // Joins the list entries in their current order, separated by ";", using each element's
        // string form. For File objects that string form is the path. Two entries give
        // "path1;path2", and an empty list gives an empty string. Separators that already appear
        // inside a path are not escaped.
        String selectedFiles = "";
        ListModel fileListModel = fileList.getModel();
        for (int i = 0; i < fileListModel.getSize(); i++)
        {
            if (i != 0)
            {
                selectedFiles = selectedFiles + ";";
            }
            selectedFiles =
                    selectedFiles + fileListModel.getElementAt(i);
        }
        return (selectedFiles);
    }
    
    //-------------------------------------------------------------------
    public boolean wasCancelled()
    {
        // The flag is only meaningful after the dialog has closed. Before that it holds its
        // default of false or the result of an earlier showing.
        return (this.wasCancelled);
    }
    
    //-------------------------------------------------------------------
    void removeAllButton_actionPerformed(ActionEvent e)
    {
        // Replacing the data with an empty array clears the list but leaves the chooser's folder
        // and selection as they were.
        fileList.setListData(new Object[0]);
    }
    
    //-------------------------------------------------------------------
    void addAllButton_actionPerformed(ActionEvent e)
    {
        // Lists only the regular files in the chooser's current folder. The chooser's audio filter
        // is not applied here, so every file is included. The order is whatever File.listFiles
        // returns.
        File[] children =
                this.fileChooser.getCurrentDirectory().listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return (f.isFile());
            }
        });
        ListModel fileListModel = fileList.getModel();
        ArrayList listContents = new ArrayList();
        for (int i = 0; i < fileListModel.getSize(); i++)
        {
            listContents.add(fileListModel.getElementAt(i));
        }
        // listFiles returns null when the folder cannot be read or is not a directory, and in that
        // case only the existing entries are kept.
        if (children != null)
        {
            listContents.addAll(Arrays.asList(children));
        }
        fileList.setListData(listContents.toArray());
    }
    
    //-------------------------------------------------------------------
    void resetButton_actionPerformed(ActionEvent e)
    {
        // Empties the list and then makes the chooser re-read its folder, so files added or
        // deleted on disk since it opened are shown.
        removeAllButton_actionPerformed(e);
        this.fileChooser.rescanCurrentDirectory();
    }
    
    //-------------------------------------------------------------------
    private JPanel contentPane;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JButton upButton = new JButton();
    private JButton addButton = new JButton();
    private JButton downButton = new JButton();
    private JFileChooser fileChooser = new JFileChooser();
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Holds the chosen File objects in the order they will be joined by getSelectedFilesAsString.
     */
    private JList fileList = new JList();
    private JButton removeButton = new JButton();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    /**
     * Set to true by Cancel or by closing the window, and to false only by OK.
     */
    private boolean wasCancelled;
    private JButton removeAllButton = new JButton();
    private JButton addAllButton = new JButton();
    private JButton resetButton = new JButton();
}
//-----------------------------------------------------------------------
