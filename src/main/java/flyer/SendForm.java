package flyer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Форма параметров SMS: получатель, текст сообщения, отправитель и время отправки.
 */
final class SendForm extends Form implements CommandListener, ItemStateListener {
	private static SendForm sendForm;
	private Command backCommand = new Command("Назад", Command.BACK, 1);
	private Command sendCommand = new Command("Послать", Command.SCREEN, 1);
	// Поле ввода номера получателя сообщения
	private TextField toField;
	// Поле ввода текста сообщения
	private TextField textField;
	// Поле ввода данных отправителя
	private TextField fromField;
	// Флажок "отправить сейчас"
	private ChoiceGroup timeGroup;
	// Поле задержки отправки, показывается когда флажок снят
	private TextField delayField;
	// Поток, который занимается отправкой
	private Thread sendThread;
	// Смещение кода кириллических символов
	private int cyrillicOffset = 0x350;
		
	
	private SendForm(String caption) {
		super(caption);
		
		// Поле ввода номера получателя
		toField = new TextField("Кому:", null, 15, TextField.PHONENUMBER); 
		// Поле ввода текста сообщения
		textField = new TextField("Что:", null, 1000, TextField.ANY);
		// Поле ввода данных отправителя
		fromField = new TextField("От кого:", null, 15, TextField.ANY);
		// Отправлять ли сразу
		timeGroup = new ChoiceGroup("Время отправки", Choice.MULTIPLE);
		timeGroup.append("Сейчас", null);
		// Отправлять сразу же
		timeGroup.setSelectedIndex(0, true);
		// Поле ввода количества минут, спустя которые следует отправить сообщение
		delayField = new TextField("Через(мин.)", null, 4, TextField.NUMERIC);
		append(toField);
		append(textField);
		append(fromField);
		append(timeGroup);
		// Команды
		addCommand(backCommand);
		addCommand(sendCommand);
		// Обработчик команд
		setCommandListener(this);
		// Обработчик изменения полей
		setItemStateListener(this);
		
		// Проверяем, нет ли сохраненных ранее данных; если нет - создаем пустую запись
		try {
			RecordEnumeration re = smsFlyer.getInstance().getSwapStore().enumerateRecords(null, null, false);
			if (re.numRecords() < 1) {
				// Создаем пустую запись
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        DataOutputStream dos = new DataOutputStream(baos);
		        try {
		        	dos.writeBoolean(true);
		        	dos.writeUTF("");
		        	dos.writeUTF("");
				} catch (IOException e) {
					e.printStackTrace();
				}
				smsFlyer.getInstance().getSwapStore().addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			// Если запись есть, восстанавливаем из нее поля
			} else {
				ByteArrayInputStream bais = null;
				DataInputStream dis = null;
				// Используется первая запись
				byte[] data = smsFlyer.getInstance().getSwapStore().getRecord(re.nextRecordId());
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				boolean goodRecord = false;
				// Данные из записи
				String textFieldData = null;
				String fromFieldData = null;
				
				try {
					goodRecord = dis.readBoolean();
					if (goodRecord) {
						textFieldData = dis.readUTF();
						fromFieldData = dis.readUTF();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				setText(textFieldData);
				setFrom(fromFieldData);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Возвращает единственный экземпляр формы параметров SMS.
	 * @return Единственный экземпляр формы.
	 */
	public static SendForm getInstance() {
		// Создаем если необходимо
		if (sendForm == null) {
			sendForm = new SendForm("Параметры SMS");
		}
		
		return sendForm;
	}
	
	/**
	 * Переключение на форму параметров SMS.
	 * @param midlet экземпляр мидлета
	 */
	public static void show(MIDlet midlet) {
		Display.getDisplay(midlet).setCurrent(sendForm);
	}
	
	/**
	 * Записывает в поле получателя значение number
	 * @param number Номер получателя
	 */
	public final void setTo(String number) {
		toField.setString(number);
	}
	
	/**
	 * Записывает в поле сообщения значение text
	 * @param text Текст
	 */
	public final void setText(String text) {
		textField.setString(text);
	}
	
	/**
	 * Записывает в поле отправителя значение from
	 * @param from Отправитель
	 */
	public final void setFrom(String from) {
		fromField.setString(from);
	}
	
	/**
	 * Кодирование строки для передачи в адресе, необходимо для правильной передачи кириллицы.
	 * @param source Строка, которую нужно закодировать.
	 * @return закодированная строка
	 */
	private String encode(String source) {
		StringBuffer sb = new StringBuffer();
		char c;
		for (int i = 0; i < source.length(); i++) {
			c = source.charAt(i);
			// Для кириллических символов вычитаем смещение
			if (c > cyrillicOffset) {
				c -= cyrillicOffset;
			}
			// Все символы кодируются
			sb.append((c < 16 ? "%0" : "%") + Integer.toHexString(c));
		}
		return sb.toString();
	}

	/**
	 * Сохраняет номер получателя в списке последних номеров, если его там еще нет.
	 */
	private void saveRecipient() {
		try {
			// Получаем номер
			String recipient = toField.getString();
			// Если номера нет выходим
			if (recipient.compareTo("") == 0) {
				return;
			}
			
			boolean newRecipient = true;
			
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			int recordId = 0;
			
			RecordEnumeration re = smsFlyer.getInstance().getBookStore().enumerateRecords(null, null, true);
			// Если номер уже есть, отмечаем это
			if (re.numRecords() > 0) {
				while (re.hasNextElement()) {
					recordId = re.nextRecordId();
					byte[] data = smsFlyer.getInstance().getBookStore().getRecord(recordId);
					bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					try {
						if (recipient.compareTo(dis.readUTF()) == 0) {
							newRecipient = false;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (newRecipient) {
				// Создаем запись
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					dos.writeUTF(recipient);
				} catch (IOException e) {
					e.printStackTrace();
				}
				smsFlyer.getInstance().getBookStore().addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
				
				// Храним не более 10 номеров
				if (re.numRecords() > 10) {
					smsFlyer.getInstance().getBookStore().deleteRecord(recordId);
				}
			}
			re.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Обработка команд формы
	 */
	public final void commandAction(Command com, Displayable dis) {
		// Назад
		if (com == backCommand) {
			MessageListScreen.show();
		}
		
		// Отправка
		if (com == sendCommand) {
			saveRecipient();
			// Экран подключения с адресом запроса на отправку
			ConnectScreen connectScreen = ConnectScreen.prepare("http://j2me.service.example/send.php?"
							+ "login=" + Credentials.getLogin()
							+ "&password=" + Credentials.getPassword()
							+ "&from=" + encode(fromField.getString())
							+ "&to=" + toField.getString()
							+ "&text=" + encode(textField.getString()) 
							// Задержка
							+ "&time=" + delayField.getString());
			// После операции вернуться в эту форму
			connectScreen.mode = 0;
			connectScreen.show(smsFlyer.getInstance());
			// Запрос в фоновом потоке
			sendThread = new Thread(connectScreen);
			sendThread.start();
		}
	}
	
	// Обработка изменения полей
	public final void itemStateChanged(Item item) {
		if (item.equals(timeGroup)) {
			// Если отправлять не сейчас, нужно ввести задержку
			if (!timeGroup.isSelected(0)) {
				append(delayField);
			} else {
				delete(4);
				delayField.setString("");
			}
		}
		
		if (item.equals(textField) || (item.equals(fromField))) {
			try {
				// Сохраняем текст и отправителя
				RecordEnumeration re = smsFlyer.getInstance().getSwapStore().enumerateRecords(null, null, false);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					dos.writeBoolean(true);
					dos.writeUTF(textField.getString());
					dos.writeUTF(fromField.getString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Изменение записи
				smsFlyer.getInstance().getSwapStore().setRecord(re.nextRecordId(), baos.toByteArray(), 0, baos.toByteArray().length);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
