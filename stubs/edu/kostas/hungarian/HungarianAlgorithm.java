package edu.kostas.hungarian;

/**
 * Stand-in for the Hungarian method library that HungarianMapper was written
 * against, which no registry serves: only the call that dam2 makes.
 * Optimal assignment on a square matrix (Kuhn-Munkres with row and column
 * potentials, O(n^3)).
 */
public class HungarianAlgorithm {

	/**
	 * @param matrix square matrix of scores, matrix[row][column]
	 * @param maximize true for the assignment with the largest total, false for the smallest
	 * @return the column assigned to each row
	 */
	public static int[] hgAlgorithm(double[][] matrix, boolean maximize) {
		int n = matrix.length;
		// rows and columns are counted from 1; column 0 is the free start of each augmenting path
		double[] u = new double[n + 1];
		double[] v = new double[n + 1];
		int[] rowOfColumn = new int[n + 1];
		int[] way = new int[n + 1];
		for (int i = 1; i <= n; i++) {
			rowOfColumn[0] = i;
			int j0 = 0;
			double[] minv = new double[n + 1];
			boolean[] used = new boolean[n + 1];
			java.util.Arrays.fill(minv, Double.POSITIVE_INFINITY);
			do {
				used[j0] = true;
				int i0 = rowOfColumn[j0];
				int j1 = 0;
				double delta = Double.POSITIVE_INFINITY;
				for (int j = 1; j <= n; j++) {
					if (used[j]) continue;
					double cost = maximize ? -matrix[i0 - 1][j - 1] : matrix[i0 - 1][j - 1];
					double cur = cost - u[i0] - v[j];
					if (cur < minv[j]) {
						minv[j] = cur;
						way[j] = j0;
					}
					if (minv[j] < delta) {
						delta = minv[j];
						j1 = j;
					}
				}
				for (int j = 0; j <= n; j++) {
					if (used[j]) {
						u[rowOfColumn[j]] += delta;
						v[j] -= delta;
					} else {
						minv[j] -= delta;
					}
				}
				j0 = j1;
			} while (rowOfColumn[j0] != 0);
			do {
				int j1 = way[j0];
				rowOfColumn[j0] = rowOfColumn[j1];
				j0 = j1;
			} while (j0 != 0);
		}
		int[] columnOfRow = new int[n];
		for (int j = 1; j <= n; j++) {
			columnOfRow[rowOfColumn[j] - 1] = j - 1;
		}
		return columnOfRow;
	}
}
