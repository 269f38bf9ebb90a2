package com.ti.eps.nav.host.gui.utilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree selection model that selects leaves only; paths to inner nodes are left out.
 */
@SuppressWarnings("serial")
public class LeafOnlyTreeSelectionModel extends DefaultTreeSelectionModel {

    private final TreeModel model;

    /**
     * @param model the model of the tree, which tells the leaves.
     */
    public LeafOnlyTreeSelectionModel(TreeModel model) {
        this.model = model;
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        super.setSelectionPaths(leaves(paths));
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        super.addSelectionPaths(leaves(paths));
    }

    private TreePath[] leaves(TreePath[] paths) {
        // Null passes through so the superclass handles it as it would without this filter.
        if (paths == null) {
            return null;
        }
        List<TreePath> leaves = new ArrayList<TreePath>();
        for (TreePath path : paths) {
            // Null entries are dropped; a path stays only when the model reports its last node as
            // a leaf.
            if (path != null && model.isLeaf(path.getLastPathComponent())) {
                leaves.add(path);
            }
        }
        // If every path was an inner node, the array is empty, so setSelectionPaths clears the
        // selection instead of keeping the old one.
        return leaves.toArray(new TreePath[leaves.size()]);
    }
}
