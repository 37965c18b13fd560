public final class LevelData {
	public short[][] shortGrid;
	public byte[][] byteGridA;
	public byte[][] byteGridB;
	public short[] shortValues;
	public byte[] byteValues;
	public short[][] shortGridAlt;
	public byte[][] byteGridC;
	public byte[][] byteGridD;
}
