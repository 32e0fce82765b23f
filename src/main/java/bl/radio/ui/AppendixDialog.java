/*
 * Lists the channel entries that a CannelEditor reads from the given file path, and lets the user
 * create, edit or delete them. Buttons with ids 0 to 3 are routed through buttonPressed. New and
 * edit open an AppendixEditDialog that shares the same editor, and reload the list when it returns
 * OK. Delete asks for confirmation, removes the entry through the editor and reloads. setListData
 * refills appendixMemory and the SWT list together, so a selection index always names the matching
 * model.
 */
package bl.radio.ui;

import bl.radio.channel.CannelEditor;
import bl.radio.channel.ChannelModel;
import bl.radio.config.MessageFactory;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 付録機能
 * 
 */
public class AppendixDialog extends TitleAreaDialog {

	/**
	 * Last result of editor.getList(); its order equals the item order of stationList.
	 */
	private List<ChannelModel> appendixMemory;
	private org.eclipse.swt.widgets.List stationList;

	private CannelEditor editor;

	public AppendixDialog(Shell parentShell,String filePath) {
		super(parentShell);
		editor = new CannelEditor(filePath);
	}

	@Override
	public void create() {
		super.create();

		setTitle(MessageFactory.getMessage("Appendix.List.Title"));
		setMessage(MessageFactory.getMessage("Appendix.List.SubTitle"),	IMessageProvider.INFORMATION);

	}

	/**
	 * Ids are custom, so the base OK/Cancel handling never runs here. Id 3 just returns because
	 * the close button's own listener calls cancelPressed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// 0.新規作成 1.編集 2.削除 3.閉じる
		if (buttonId == 3) {
			//すべて閉じる
			return;
		}

		ChannelModel model = null;
		boolean isNew = false;
		if (buttonId == 0) {
			// A fresh model is handed to the edit dialog, which fills it and saves it through
			// editor.create when the user confirms.
			model = new ChannelModel("Appendix");
			isNew = true;
			AppendixEditDialog dialog = new AppendixEditDialog(getShell(),model, editor,isNew);
			dialog.create();
			if (dialog.open() == Window.OK) {
				// after create new.
				setListData();
			}
			return;

		} else if (buttonId == 1) {
			// item data set onto item list.
			int idx = stationList.getSelectionIndex();
			// getSelectionIndex returns -1 when nothing is selected, so the error is shown and no
			// dialog opens.
			if (idx < 0) {
				// please select a item.
				setErrorMessage(MessageFactory.getMessage("Appendix.List.Error1"));
				return;
			}

			// The index matches appendixMemory because setListData fills stationList in the same
			// order from that list.
			model = appendixMemory.get(idx);
			isNew = false;
			AppendixEditDialog dialog = new AppendixEditDialog(getShell(),model, editor, isNew);
			dialog.create();
			if (dialog.open() == Window.OK) {
				// after edit.
				setListData();
			}
			return;

		} else if (buttonId == 2) {
			// delete
			int idx = stationList.getSelectionIndex();
			if (idx < 0) {
				// please select a item.
				setErrorMessage(MessageFactory.getMessage("Appendix.List.Error1"));
				return;
			}
			// Cancelling the confirmation leaves both the file and the list untouched.
			if (!MessageDialog.openConfirm(this.getShell(), "RadioKaras",
					"選択したチャンネルを削除します。よろしいですか？")) {
				return;
			}

			model = appendixMemory.get(idx);
			// Deleting changes the data behind appendixMemory, so the list is rebuilt right away;
			// stale indexes would otherwise point at the wrong entry.
			editor.delete(model);

			// update
			setListData();

			return;
		}

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 0,
				MessageFactory.getMessage("Appendix.List.Button.New"),
				false);
		createButton(parent, 1,
				MessageFactory.getMessage("Appendix.List.Button.Edit"),
				false);
		createButton(parent, 2,
				MessageFactory.getMessage("Appendix.List.Button.Delete"),
				false);

		// Passing true makes Close the default button, so Enter closes the dialog rather than
		// creating an entry.
		Button cancelButton = createButton(parent, 3,
				MessageFactory.getMessage("Appendix.List.Button.Close"),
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
		contents.getShell().setText(MessageFactory.getMessage("Appendix.List.Title"));
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// FillLayout stretches the single list over the whole container.
		Composite container = new Composite(parent, SWT.NONE);

		// create list contents.
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		container.setLayout(layout);


		//配信局リスト作成
        stationList = new org.eclipse.swt.widgets.List(container, SWT.SINGLE| SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		
        // Must run after stationList exists, since setListData fills it.
        setListData();
		stationList.setEnabled(true);

		// The hints ask for a list area of about 600 by 200 pixels inside the dialog's grid.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.widthHint = 600;
		data.heightHint = 200;
		container.setLayoutData(data);

		return parent;
	}
	/**
	 * 付録リストを表示する
	 */
	private void setListData(){
		// Any failure while reading or filling is shown in the title area instead of thrown. The
		// list may then stay empty, because removeAll may already have run.
		try{
		appendixMemory = editor.getList();
		
		stationList.removeAll();
		for(ChannelModel channel: appendixMemory){
			stationList.add(channel.getStation());
		}
		}catch(Exception e){
			setErrorMessage(e.getMessage());
		}
		
	}

}
