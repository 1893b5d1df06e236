/*
 * Keeps a fixed-length history of Mx, My and Mz samples in the same newest-first layout as
 * ForceData. It takes its three values from positions 3 to 5 of the input array.
 */
package com.renrinex.BotaFTInterface.impl.chart;

/**
 * Rolling Mx/My/Mz history, laid out like ForceData.
 */
public class TorqueData {
	private int length;
	private double[] MxDatas;
	private double[] MyDatas;
	private double[] MzDatas;
	private String name;
	private String unit;

	/**
	 * The content label is fixed to "Mz [Nm]", whichever axis is plotted.
	 */
	public TorqueData(int length) {
		this.length = length;
		MxDatas = new double[length];
		MyDatas = new double[length];
		MzDatas = new double[length];
		this.name = "Mz";
		this.unit = "Nm";

		ResetData();
	}

	public void ResetData() {
		for(int i = 0; i < length; i++) {
			MxDatas[i] = 0;
			MyDatas[i] = 0;
			MzDatas[i] = 0;
		}
	}

	/**
	 * Reads value[3], value[4] and value[5], so value needs at least six entries, the same array
	 * ForceData reads positions 0 to 2 from. Each axis moves up one slot and the oldest sample
	 * falls off. Example: Mz [p,q] updated with z becomes [z,p].
	 */
	public void updateData(double[] value) {

		double[] buffer = new double[this.length];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = MxDatas[i];
		}

		MxDatas[0] = value[3];

		for (int i = 1; i < buffer.length; i++) {
			MxDatas[i] = buffer[i-1];
		}

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = MyDatas[i];
		}

		MyDatas[0] = value[4];

		for (int i = 1; i < buffer.length; i++) {
			MyDatas[i] = buffer[i-1];
		}

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = MzDatas[i];
		}

		MzDatas[0] = value[5];

		for (int i = 1; i < buffer.length; i++) {
			MzDatas[i] = buffer[i-1];
		}
	}

	/**
	 * These getters return the internal arrays, which change with each update.
	 */
	public double[] getMxDatas() {
		return MxDatas;
	}

	public double[] getMyDatas() {
		return MyDatas;
	}

	public double[] getMzDatas() {
		return MzDatas;
	}

	public String getContent() {
		return this.name + " [" + this.unit + "]";
	}


}
