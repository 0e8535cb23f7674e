package com.wellato.TaskFramework.jama;

/**
 * Adjacency matrix of the dependency graph between the subtasks of a task: an n x n matrix of 0/1 values
 * where cell (i, j) = 1 means that subtask j waits for subtask i.
 */
public class DependencyMatrix {

	private final double[][] matrix;

	public DependencyMatrix(int numberOfNodes) {
		this.matrix = new double[numberOfNodes][numberOfNodes];
	}

	public int getNumberOfNodes() {
		return matrix.length;
	}

	public void addDependency(int from, int to) {
		matrix[from][to] = 1;
	}

	public void removeDependency(int from, int to) {
		matrix[from][to] = 0;
	}

	/** Removes every edge into and out of the node. */
	public void removeAllDependenciesForTask(int node) {
		if (node < 0 || node >= matrix.length) {
			return;
		}
		for (int i = 0; i < matrix.length; i++) {
			matrix[node][i] = 0;
			matrix[i][node] = 0;
		}
	}

	public void clearAllDependencies() {
		for (double[] row : matrix) {
			java.util.Arrays.fill(row, 0);
		}
	}

	/** The top-left size x size corner of this matrix (zero-padded if larger). */
	public DependencyMatrix getSubMatrix(int size) {
		DependencyMatrix subMatrix = new DependencyMatrix(size);
		int n = Math.min(size, matrix.length);
		for (int i = 0; i < n; i++) {
			System.arraycopy(matrix[i], 0, subMatrix.matrix[i], 0, n);
		}
		return subMatrix;
	}

	/** Row i: the nodes that depend on node i. */
	public double[] getColumnsForRow(int row) {
		return matrix[row].clone();
	}

	/** Column j: the nodes that node j depends on. */
	public double[] getRowsForColumn(int column) {
		double[] result = new double[matrix.length];
		for (int i = 0; i < matrix.length; i++) {
			result[i] = matrix[i][column];
		}
		return result;
	}
}
