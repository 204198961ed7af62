package flyer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

import items.Callback;
import items.ImageItem;
import items.MenuCanvas;
import items.ProgressBar;
import items.SpacerItem;
import items.StripRegistry;
import items.WrappedTextBox;
import utils.HttpFetcher;

/**
 * Экран подключения к серверу
 */
final class ConnectScreen extends MenuCanvas implements Runnable, Callback {
	// Единственный экземпляр экрана
	private static ConnectScreen connectScreen;
	// Адрес запроса к серверу
	private String url;
	// Куда вернется программа после операции
	// 0 - форма параметров SMS
	// 1 - главное меню
	// 2 - меню пополнения счета
	public byte mode;
	// Пользователь покинул экран до завершения запроса
	private boolean cancelled;
	// Анимированная надпись "Соединение.."
	private ProgressBar progress;
	// Пустые отступы вокруг изображений
	private SpacerItem topSpacer;
	private SpacerItem iconSpacer;
	// Изображение соединения
	private ImageItem connectingIcon;
	// Изображение баланса
	private ImageItem balanceIcon;
	// Изображение с точками
	private ImageItem dotsIcon;
	// Текстовое поле с ответом сервера
	private WrappedTextBox textBlock;

	/**
	 * Экран подключения к серверу. Используется при отправке сообщения, пополнении счета и
	 * других операциях, за ходом которых нужно наблюдать. Синглетон. Работу с сервером выполняет фоновый поток.
	 * @param caption Заголовок экрана
	 */
	private ConnectScreen(String caption) {
		super(caption);
		// Полноэкранный режим
		setFullScreenMode(true);
		// Изображение заголовка
		setTitleImage(Images.loadImage(2));
		// Фон
		setBackgroundImage(Images.loadImage(1));
		// Изображение нижней панели
		setFooterImage(StripRegistry.getStrip(1).getImage(2));
		// Курсор не нужен
		hideCursor();
		// Клавиши навигации выключены в этом режиме
		this.lockKeys();
		// Текстовое поле о результатах операции, шрифт Arial 11
		textBlock = new WrappedTextBox(this, null, 5, getContentWidth() - 25, 50);
		textBlock.loadBitmapFont("/Arial_11");
		// Сдвигаем текстовое поле со стандартной координаты X
		textBlock.setX(12);
		// Пустые отступы вокруг изображений
		topSpacer = new SpacerItem(this, getContentHeight() / 12);
		iconSpacer = new SpacerItem(this, getContentHeight() / 36);
		// Надпись о соединении
		progress = new ProgressBar(this, ProgressBar.defaultMax, ProgressBar.defaultValue);
		progress.loadBitmapFont("/Arial_11");
		progress.setText("Соединение..");
		// Изображение соединения
		connectingIcon = new ImageItem(this, Images.loadImage(6));
		// Сдвигаем пиктограмму в центр экрана
		connectingIcon.setXOffset(getContentWidth() / 2);
		connectingIcon.setAlignment(Graphics.HCENTER);
		// Изображение баланса
		balanceIcon = new ImageItem(this, Images.loadImage(5));
		// Сдвигаем пиктограмму в центр экрана
		balanceIcon.setXOffset(getContentWidth() / 2);
		balanceIcon.setAlignment(Graphics.HCENTER);
		// Изображение с точками
		dotsIcon = new ImageItem(this, Images.loadImage(7));
		// Сдвигаем пиктограмму в центр экрана
		dotsIcon.setXOffset(getContentWidth() / 2);
		dotsIcon.setAlignment(Graphics.HCENTER);
		// Экран сам обрабатывает свои события
		setListener(this);
	}

	/**
	 * Подготовка экрана подключения к серверу. При необходимости экран создается, иначе используется
	 * уже созданный. Запрос выполняется в отдельном потоке, который запускает вызывающий код.
	 * @param url Адрес, по которому нужно обратиться к серверу
	 * @return Единственный экземпляр экрана
	 */
	public static ConnectScreen prepare(String url) {
		// Если надо, создаем его
		if (connectScreen == null) {
			connectScreen = new ConnectScreen(null);
		}
		
		// Запоминаем адрес
		connectScreen.url = url;
		// Пользователь еще не покинул экран
		connectScreen.cancelled = false;
		// Удаляем все элементы, если были
		connectScreen.clearItems();
		// Верхний отступ
		connectScreen.addItem(connectScreen.topSpacer);
		// Изображение соединения
		connectScreen.addItem(connectScreen.connectingIcon);
		// Надпись о соединении
		connectScreen.addItem(connectScreen.progress);
		// Запускаем анимацию
		connectScreen.progress.start(0, 50, ProgressBar.defaultStep);
		
		return connectScreen;
	}
	
	/**
	 * Фоновая обработка связи с сервером
	 */
	public final void run() {
		// Запрос к серверу
		HttpFetcher fetcher = HttpFetcher.getInstance(url);
		fetcher.run();
		
		// Останавливаем анимацию
		if (progress.isRunning()) {
			progress.stop();
		}
		
		// Если пользователь не покинул экран, показываем результат
		if (!cancelled) {
			// Ответ сервера
			String resultText = fetcher.getBody();
			// Очищаем экран
			this.pauseUpdates();
			this.clearItems();
			// Верхний отступ
			this.addItem(topSpacer);
			if (mode > 0) {
				this.addItem(balanceIcon);
				this.addItem(iconSpacer);
				this.addItem(dotsIcon);
				this.addItem(iconSpacer);
			} else {
				// Сообщение отправлено, удаляем сохраненные параметры сообщения
				try {
					RecordEnumeration re = smsFlyer.getInstance().getSwapStore().enumerateRecords(null, null, false);
					smsFlyer.getInstance().getSwapStore().deleteRecord(re.nextRecordId());
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
			// Добавляем текстовый блок о результатах выполнения
			addItem(textBlock);
			textBlock.setWrappedText(resultText);
			this.resumeUpdates();
		}
	}

	/**
	 * Выход с экрана, возврат туда, откуда была начата операция
	 */
	public final void back() {
		// Пользователь покинул экран
		cancelled = true;
		
		// Останавливаем анимацию
		if (progress.isRunning()) {
			progress.stop();
		}
		
		switch (mode) {
			// Возврат в форму параметров SMS
			case 0:
				SendForm.getInstance();
				SendForm.show(smsFlyer.getInstance());
				break;
			// Возврат в главное меню
			case 1:
				MainMenu.show();
				break;
			// Возврат в меню пополнения счета
			case 2:
				TopUpMenu.show();
				break;
			default:
		}
	}
	
	public final void select() {
	}

	public final void focusChanged(MenuCanvas canvas) {
	}
}
