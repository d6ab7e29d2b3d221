package melrirel.gui.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import melrirel.engine.Card;

/**
 * The card images. No card art ships, so every card is the one blank placeholder card with the
 * card's name drawn on it.
 */
public class ImageLib {

	private final BufferedImage blankCard;

	public ImageLib() throws IOException {
		blankCard = ImageIO.read(ImageLib.class.getResource("card.png"));
	}

	public BufferedImage getCardImage(Card card) {
		BufferedImage image = new BufferedImage(blankCard.getWidth(), blankCard.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(blankCard, 0, 0, null);
		// Hearts and diamonds in red, as on a real card.
		g.setColor(card.getSuit() == 'h' || card.getSuit() == 'd' ? Color.RED : Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString(card.toString(), 14, 58);
		g.dispose();
		return image;
	}
}
