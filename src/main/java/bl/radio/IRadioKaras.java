package bl.radio;

import java.io.File;

/**
 * 
 * 各プラットフォームRadioKarasのインターフェース
 * 
 * 
 */
public interface IRadioKaras {

	/** OS名 */
	public static final String osName = System.getProperty("os.name").toLowerCase();

	/**
	 * プレイヤーを起動する
	 * @param iRadioKaras
	 * @throws Exception
	 */
	public void boot(IRadioKaras iRadioKaras) throws Exception;

	/**
	 * KARAS_DBのパスを設定する
	 * @param file
	 */
	public void setDbPath(File file);

}
