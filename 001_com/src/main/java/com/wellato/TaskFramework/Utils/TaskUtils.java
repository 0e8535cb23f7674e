/*
 * Static helpers over a DependencyMatrix, where a 1 at (r, c) links node r to node c: row scans
 * give a node's dependents and column scans give its prerequisites. Leaf nodes are those with an
 * empty row, and initial nodes are those with an empty column. isCyclic runs a depth-first search
 * along the row links and tracks the current path as a 64-bit mask. The class also generates
 * random IDs and tests whether two tasks share the same topmost parent.
 */
package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class TaskUtils {

    /**
     * Returns a random version 4 UUID in its 36-character hyphenated text form.
     */
    public static String generateUniqueID() {
        return UUID.randomUUID().toString();
    }

    public static DependencyMatrix optimizeDependencyMatrixSize(DependencyMatrix existingMatrix,
            int reducedSize) {
        // A null matrix comes back as null; otherwise getSubMatrix with reducedSize decides the
        // result.
        if (existingMatrix != null) {
            return existingMatrix.getSubMatrix(reducedSize);
        }
        return existingMatrix;
    }

    /**
     * A negative index yields null rather than an empty list; any other index is handed to
     * getDependentNodes.
     */
    public static List<Integer> getDependentNodeIndices(int rootNodeIndex,
            DependencyMatrix dependencyMatrix) {
        List<Integer> dependendenciesList = null;

        if (rootNodeIndex < 0) {
            // No dependency list is calculated for a negative index
            return dependendenciesList;
        }
        // Now we check the row for this node to find its dependencies
        dependendenciesList = getDependentNodes(rootNodeIndex, dependencyMatrix);

        return dependendenciesList;
    }

    /**
     * Collects the column indices whose cell in the node's row is exactly 1.0, so other non-zero
     * values are skipped; e.g. row {0, 1, 0, 1} gives [1, 3].
     */
    public static List<Integer> getDependentNodes(int nodeIndex, DependencyMatrix dependencyMatrix) {
        Integer currentIndex = 0;
        List<Integer> dependenciesList = new LinkedList<>();
        double[] row = dependencyMatrix.getColumnsForRow(nodeIndex);

        while (currentIndex < row.length) {
            if (row[currentIndex] == 1)
                dependenciesList.add(currentIndex);

            currentIndex++;
        }
        return dependenciesList;
    }

    /**
     * Mirrors getDependentNodes over the node's column and returns the row indices holding exactly
     * 1.0; e.g. column {1, 0, 1} gives [0, 2].
     */
    public static List<Integer> getPreRequisiteNodes(int nodeIndex,
            DependencyMatrix dependencyMatrix) {
        Integer currentIndex = 0;
        List<Integer> preRequisiteNodesList = new LinkedList<>();
        double[] column = dependencyMatrix.getRowsForColumn(nodeIndex);

        while (currentIndex < column.length) {
            if (column[currentIndex] == 1)
                preRequisiteNodesList.add(currentIndex);

            currentIndex++;
        }
        return preRequisiteNodesList;
    }

    public static List<Integer> getLeafNodes(DependencyMatrix dependencyMatrix) {
        int i, j, sum;
        List<Integer> leafNodes = new LinkedList<>();
        double[] row;

        for (i = 0; i < dependencyMatrix.getNumberOfNodes(); i++) {
            sum = 0;
            row = dependencyMatrix.getColumnsForRow(i);

            for (j = 0; j < row.length; j++) {
                // ORs the truncated cell values, so sum stays 0 only if every cell casts to 0; a
                // row {0, 0.5} still counts as empty because (int) 0.5 is 0.
                sum = sum | (int) row[j];
            }
            if (sum == 0)
                leafNodes.add(i);
        }
        return leafNodes;
    }


    /**
     * Applies the same test as getLeafNodes to columns, giving the nodes that no row links to.
     */
    public static List<Integer> getInitialNodes(DependencyMatrix dependencyMatrix) {
        int i, j, sum;
        List<Integer> initialNodes = new LinkedList<>();
        double[] column;

        for (i = 0; i < dependencyMatrix.getNumberOfNodes(); i++) {
            sum = 0;
            column = dependencyMatrix.getRowsForColumn(i);

            for (j = 0; j < column.length; j++) {
                sum = sum | (int) column[j];
            }
            if (sum == 0)
                initialNodes.add(i);
        }
        return initialNodes;
    }

    /**
     * Climbs each task to its topmost parent and compares the two roots with equals; two tasks
     * without parents are compared directly, and a null argument throws NullPointerException.
     */
    public static boolean haveCommonAncestorTask(Task taskFirst, Task taskSecond) {
        while (taskFirst.getParentTask() != null)
            taskFirst = taskFirst.getParentTask();

        while (taskSecond.getParentTask() != null)
            taskSecond = taskSecond.getParentTask();

        if (taskFirst.equals(taskSecond))
            return true;

        return false;
    }

    /*
     * Below method assumes that no node index passed will exceed 64, and
     * therefore uses Long as a bit set. This method uses a DFS approach to
     * find cycles. currentStateOfPath records the nodes that are part of the
     * current path. A node is detected as being part of a cycle when it is
     * reached again while already set in currentStateOfPath.
     */

    public static boolean isCyclic(DependencyMatrix matrix) {
        int i;
        boolean result = false;
        Long wholeState = 0L; // Exactly 64 bits
        Long currentStateOfPath = 0L;

        // Starts a fresh search from every node in turn with an empty path mask and stops at the
        // first cycle found.
        for (i = 0; i < matrix.getNumberOfNodes(); i++) {
            currentStateOfPath = resetAllBits(currentStateOfPath);
            if (!isBitSet(currentStateOfPath, i)) {
                result = checkForCyclesInPathOfNode(i, currentStateOfPath, wholeState, matrix);

                if (result)
                    return result;
            }
        }
        return result;
    }

    /**
     * Long arguments are passed by value and setBit returns a new value, so each call sees only
     * the path bits of its own ancestors, and leaving a branch needs no resetBit. Example with
     * edges 0→1 and 1→0: call(0) sets bit 0, call(1) holds bits 0 and 1, then call(0) finds bit 0
     * set and returns true.
     */
    public static boolean checkForCyclesInPathOfNode(int node, Long currentStateOfPath,
            Long wholeState, DependencyMatrix matrix) {
        boolean result = false;

        if (!isBitSet(currentStateOfPath, node)) {
            currentStateOfPath = setBit(currentStateOfPath, node);
            wholeState = setBit(wholeState, node);

            List<Integer> nodeDependencies = getDependentNodes(node, matrix);
            for (Integer x : nodeDependencies) {
                result = checkForCyclesInPathOfNode(x.intValue(), currentStateOfPath, wholeState,
                        matrix);

                if (result)
                    break;
            }

        } else {
            // Reaching a node that is already on the current path closes a cycle.
            return true;
        }
        return result;
    }

    /*
     * Low level bit methods
     */

    public static Long setBit(Long data, int bitToSet) {
        // Java takes a long shift count modulo 64, so only positions 0 to 63 address distinct
        // bits.
        return ((1L << bitToSet) | data);
    }

    public static boolean isBitSet(Long data, int bitPositionToConsider) {
        // Shifts the target bit down to position 0 and masks off every other bit.
        return (((data >> bitPositionToConsider) & 1) == 1);
    }

    public static Long resetBit(Long data, int bitToUnset) {
        return ((~(1L << bitToUnset)) & data);
    }

    /**
     * Ignores its argument and always returns an empty mask.
     */
    public static Long resetAllBits(Long data) {
        return 0L;
    }

}
