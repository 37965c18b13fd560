/**
 * Plain holder with public array fields; it defines no behavior of its own.
 */
public final class LevelData {
	public short[][] frames;
	public byte[][] flippedAttackBoxes;
	public byte[][] flippedHitBoxes;
	public short[] modules;
	public byte[] actionLengths;
	public short[][] actions;
	public byte[][] attackBoxes;
	public byte[][] hitBoxes;
}
