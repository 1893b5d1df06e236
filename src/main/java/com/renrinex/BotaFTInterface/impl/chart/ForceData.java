/*
 * Keeps a fixed-length history of Fx, Fy and Fz samples, one array per axis, with the newest
 * sample at index 0. updateData shifts each history along by one, and the getters hand out the
 * live arrays.
 */
package com.renrinex.BotaFTInterface.impl.chart;

public class ForceData {
	private int length;
	private double[] FxDatas;
	private double[] FyDatas;
	private double[] FzDatas;
	private String name;
	private String unit;

	/**
	 * The length is the number of samples kept per axis. ForcePlotChartFrame passes its width, one
	 * sample per x pixel.
	 */
	public ForceData(int length) {
		this.length = length;
		FxDatas = new double[length];
		FyDatas = new double[length];
		FzDatas = new double[length];
		this.name = "Fz";
		this.unit = "N";

		ResetData();
	}

	public void ResetData() {
		for(int i = 0; i < length; i++) {
			FxDatas[i] = 0;
			FyDatas[i] = 0;
			FzDatas[i] = 0;
		}
	}

	/**
	 * Reads value[0], value[1] and value[2], so value needs at least three entries. For each axis
	 * it copies the old array, writes the new sample at index 0 and moves the old entries up by
	 * one slot, which drops the oldest. Example: Fx [a,b,c] updated with x becomes [x,a,b].
	 */
	public void updateData(double[] value) {

		double[] buffer = new double[this.length];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = FxDatas[i];
		}

		FxDatas[0] = value[0];

		for (int i = 1; i < buffer.length; i++) {
			FxDatas[i] = buffer[i-1];
		}

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = FyDatas[i];
		}

		FyDatas[0] = value[1];

		for (int i = 1; i < buffer.length; i++) {
			FyDatas[i] = buffer[i-1];
		}

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = FzDatas[i];
		}

		FzDatas[0] = value[2];

		for (int i = 1; i < buffer.length; i++) {
			FzDatas[i] = buffer[i-1];
		}
	}

	/**
	 * Returns the internal array rather than a copy, so later updates show through to callers.
	 */
	public double[] getFxDatas() {
		return FxDatas;
	}

	public double[] getFyDatas() {
		return FyDatas;
	}

	public double[] getFzDatas() {
		return FzDatas;
	}

	public String getContent() {
		return this.name + " [" + this.unit + "]";
	}


}
