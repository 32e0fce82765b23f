/*
 * Modal editor for one ChannelModel. create copies the model's station, category, description and
 * first URL into text fields. Update runs isValidInput, then testPlay's stream check, and only
 * then okPressed. okPressed writes the fields back and saves through the shared CannelEditor,
 * using create or update according to isNew. Every failure goes to the title area and keeps the
 * dialog open.
 */
package bl.radio.ui;

import bl.radio.channel.CannelEditor;
import bl.radio.channel.ChannelModel;
import bl.radio.config.MessageFactory;
import bl.radio.util.UrlHelper;
import bl.radio.util.WebClientUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 付録編集用モーダルダイアログ
 * 
 * 
 */
public class AppendixEditDialog extends TitleAreaDialog {


	/**
	 * Edited in place. okPressed writes the fields into it before saving, so after a failed save
	 * it still holds the typed values.
	 */
	private ChannelModel model;

	private Text stationText;
	private Text descriptionText;
	private Text urlText;
	private Text categoryText;
	private Button cancelButton;
	/**
	 * Chooses editor.create for a new entry or editor.update for an existing one when saving.
	 */
	private boolean isNew;
	private CannelEditor editor;
	

	public AppendixEditDialog(Shell parentShell,ChannelModel model,CannelEditor editor,boolean isNew) {
		super(parentShell);
		this.model = model;
		this.editor = editor;
		this.isNew=isNew;
	}

	public ChannelModel getModel() {
		return model;
	}

	@Override
	public void create() {
		// The text widgets exist only after super.create has built the dialog area, so filling
		// them must follow it.
		super.create();
		setTitle(MessageFactory.getMessage("Appendix.Edit.Title"));
		setMessage(MessageFactory.getMessage("Appendix.Edit.SubTitle"),
				IMessageProvider.INFORMATION);
		if (model.getStation() != null)
			stationText.setText(model.getStation());
		if (model.getCategory() != null)
			categoryText.setText(model.getCategory());
		if (model.getDescription() != null)
			descriptionText.setText(model.getDescription());
	
		// Only the first URL is shown. An empty or null list leaves the field blank.
		if (model.getUrls() != null && model.getUrls().size()>0)
			urlText.setText(model.getUrls().get(0));
		
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	
	@Override
	protected void okPressed() {
		// Close the dialog.
		List<String> urls = new ArrayList<String>();
		// Saving replaces the model's URL list with exactly one entry, dropping any further URLs.
		urls.add(urlText.getText());
		model.setCategory(categoryText.getText());
		model.setDescription(descriptionText.getText());
		model.setStation(stationText.getText());
		model.setUrls(urls);

		try{
			if(isNew) editor.create(model);
			else editor.update(model);
		}catch(Exception e){
			// Returning before super.okPressed keeps the dialog open with the error shown.
			setErrorMessage(e.getMessage());
			return;
		}
		
		super.okPressed();
	}

	/**
	 * 入力チェック
	 * 
	 * @return
	 */
	private boolean isValidInput() {
		// Every check runs. Each failing one overwrites the previous message, so only the last
		// failure is shown, while rtn still records all of them.
		boolean rtn = true;

		if (urlText.getText().length() == 0) {
			setErrorMessage(MessageFactory.getFormatMessage(
					"Appendix.Edit.Error1",
					MessageFactory.getMessage("Appendix.Edit.Label.Url")));
			rtn = false;
		}
		if (stationText.getText().length() == 0) {
			setErrorMessage(MessageFactory.getFormatMessage(
					"Appendix.Edit.Error1",
					MessageFactory.getMessage("Appendix.Edit.Label.Station")));
			rtn = false;
		}
	
		try {
			// The helper is built only to parse the text; a MalformedURLException marks it as
			// invalid.
			new UrlHelper(urlText.getText());
		} catch (MalformedURLException e) {
			setErrorMessage(MessageFactory
					.getFormatMessage("Appendix.Edit.Error2"));
			rtn = false;
		}


		return rtn;
	}

	/**
	 * Id 2 is not handled here because the cancel button's listener closes the dialog. Id 1 saves
	 * only after both validation and the stream check pass.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		// 1.更新 2:キャンセル
		if (buttonId == 1 && isValidInput()) {
			// 接続確認

			if (testPlay()) {
				okPressed();
			}
		}
	}

	/**
	 * URLのテスト接続を実施する。
	 * 
	 * @return true:成功　false:失敗
	 */
	private boolean testPlay() {
	
			// A stream check that returns false and one that throws both produce the same URL
			// error and return false.
			try {
				if (WebClientUtil.chkStream(new UrlHelper(urlText.getText()))) {
					return true;
				} else {
					setErrorMessage(MessageFactory
							.getMessage("Appendix.Edit.Error.Url"));
				}
			} catch (Exception e) {
				setErrorMessage(MessageFactory
						.getMessage("Appendix.Edit.Error.Url"));
			}

		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, 1,
				MessageFactory.getMessage("Appendix.Edit.Button.Update"),
				false);

		cancelButton = createButton(parent, 2,
				MessageFactory.getMessage("Appendix.Edit.Button.Cancel"),
				true);

		// add Listener for cancel button.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Close dialog by no operation..
				cancelPressed();
			}
		});
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		contents.getShell().setText(MessageFactory.getMessage("Appendix.Edit.Title"));
		return contents;
	}

	/**
	 * A two-column grid pairs each label with its field in reading order.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		// layout use 2-columns.
		container.setLayout(new GridLayout(2, false));

		// 局名
		Label l = new Label(container, SWT.NONE);
		l.setText(MessageFactory.getMessage("Appendix.Edit.Label.Station"));
		// Text areaはデフォルト縦幅を広くとるが、Gridはそれよりも広くとれない。
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint is set only on the station field, and it widens the whole second column.
		data.widthHint = 500;
		stationText = new Text(container, SWT.BORDER);
		stationText.setLayoutData(data);

		// URL
		l = new Label(container, SWT.NONE);
		l.setText(MessageFactory.getMessage("Appendix.Edit.Label.Url"));
		urlText = new Text(container, SWT.BORDER);
		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This empty label fills the left cell so the example text lines up under the URL field.
		l = new Label(container, SWT.NONE);

		l.setText("");
		// example
		StringBuilder s = new StringBuilder();
		// Sample addresses, shown in dark gray, with one format per CRLF-separated line.
		s.append("(example)\r\n");
		s.append("http://203.0.113.10:8002/\r\n");
		s.append("http://www3.nhk.or.jp/rj/podcast/mp3/english.mp3\r\n");
		s.append("mms://rj-wmt1.gekimedia.net/rj64-1m\r\n");
		s.append("http://www.mi-j.com/test-meta/test-02.asx\r\n");
		s.append("rtsp://011.mediaimage.jp/test/test-01.wmv\r\n");

		CLabel cLabel = new CLabel(container, SWT.NONE);
		cLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		cLabel.setText(s.toString());

		// 番組
		l = new Label(container, SWT.NONE);
		l.setText(MessageFactory
				.getMessage("Appendix.Edit.Label.Description"));
		descriptionText = new Text(container, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		// カテゴリー
		l = new Label(container, SWT.NONE);
		l.setText(MessageFactory.getMessage("Appendix.Edit.Label.Category"));
		categoryText = new Text(container, SWT.BORDER);
		categoryText
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		return parent;
	}

}
