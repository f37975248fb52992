/*
 * Loads a list of songs from XML, shuffles it, and draws up to 200 of them as textured square
 * tiles on a cylinder of 10 rows by 20 columns. Arrow keys rotate the cylinder and move it up and
 * down. Each frame, the tile facing the viewer is enlarged and its title, artist and album are
 * drawn. Pressing Enter sends every other tile flying outward, and once a tile passes radius 3000
 * a second list is loaded into the same grid.
 */
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.xml.XMLElement;

public class nS0009 extends PApplet {

	int vert = 10;
	int hori = 20;

	/**
	 * Panel slots for the whole grid, so at most 200 songs get a tile.
	 */
	int num = vert * hori;

	/**
	 * navX is the vertical offset in rows (70 pixels each); navY is the cylinder's rotation in
	 * degrees.
	 */
	float navX, navY;

	int selected;

	PFont font;

	XMLElement xml;
	XMLElement [] listData;

	/**
	 * Enter sets this to 1 and draw clears it after one pass, so each press triggers the explosion
	 * for a single frame.
	 */
	int lock = 0;

	panel [] myPanel = new panel[num];

	public void setup() {
		size(750, 750, P3D);
		frameRate(25);
		font = createFont("verdanab", 20);

		genResults("grcml.xml");
	}

	public void genResults(String fileName) {

		xml = new XMLElement(this, fileName);
		listData = xml.getChildren("list/song");
		// The old list's selection may lie past the end of this one.
		selected = 0;

		// shuffle!

		Collections.shuffle(Arrays.asList(listData));
		// count walks the shuffled songs in row-major order, so song n lands at row n / 20, column
		// n % 20.
		int count = 0;
		for (int V = 0; V < vert; V ++) {
			for (int H = 0; H < hori; H ++) {
				if (count < listData.length) {

					String artist = listData[count].getChild("artist").getContent();
					String title = listData[count].getChild("title").getContent();
					String album = listData[count].getChild("album").getContent();
					String length = listData[count].getChild("length").getContent();

					String imageSrc ;			
					// A missing art element or one with no content falls back to blank.png.
					if(listData[count].getChild("art") == null || listData[count].getChild("art").getContent() == null) { 
						imageSrc = "blank.png";
					} else { 
						imageSrc = listData[count].getChild("art").getContent();
					}


					myPanel[count] = new panel(artist, title, album, V, H, vert, hori, 300, imageSrc );
					count++;
				}
			}
		}
	}

	public void draw() {
		lights();
		background(50);
		noStroke();

		// Wraps navY back into 0..360 before the keys adjust it.
		if(navY > 360) {
			navY = 0;
		}
		if(navY < 0) {
			navY = 360;
		}



		if (keyPressed == true) {

			if (checkKey("LEFT") == true) {
				navY += 3;        
			}
			if (checkKey("RIGHT") == true) { 
				navY -= 3; 
			} 

			if (checkKey("UP") == true) {
				navX += 0.15f; 
			} 
			if (checkKey("DOWN") == true) { 
				navX -= 0.15f; 
			} 
		} 

		pushMatrix();
		translate(width/2, height/2 + ( navX * 70 ) , 0);
		rotateY(radians(navY-90) ); 
		// navY taken within -8..352, so that column 0 is matched on both sides of 0.
		float angle = (navY + 8) % 360 - 8;
		int count = 0;
		for (int V = 0; V < vert; V ++) {
			for (int H = 0; H < hori; H ++) {


				if (count < listData.length) {

					// Each column spans 18 degrees (360/20), matched within ±8; for example navY
					// 40 gives angle 40, which falls in column 2's range of 28..44, and navY 355
					// gives -5, which matches column 0. navX between -V-1 and -V selects row V.
					if ( navX <= -V && navX >= -V-1  && angle >= ((360/hori) * H) - 8   &&   angle <=  ((360/hori) * H) + 8) {
						selected = count;
						myPanel[count].setblockSize(40);
					} else {
						myPanel[count].setblockSize(25);
						if (lock == 1) { myPanel[count].startExplode(); }

						// Starting at radius 300 and growing 100 per frame, an exploding tile
						// passes 3000 after about 28 frames.
						if (myPanel[count].getRadius()  > 3000) {
							genResults("grcml2.xml");
						}
					}




					myPanel[count].update();
					count++;
				}
			}
		}

		lock = 0;
		fill(250, 50);
		popMatrix();

		pushStyle();
		textFont(font);

		textMode(SCREEN);    
		fill(255);
		stroke(0);
		strokeWeight(6);
		text(myPanel[selected].getTitle(), 15, 30); 
		text(myPanel[selected].getArtist(), 15, 55); 
		text(myPanel[selected].getAlbum(), 15, 80); 
		popStyle();
	}

	/**
	 * Indexed by keyCode, so only codes below 526 fit.
	 */
	boolean[] keys = new boolean[526];

	/**
	 * Returns the held state of the first key code whose KeyEvent key text matches k, ignoring
	 * case.
	 */
	public boolean checkKey(String k) {
		for (int i = 0; i < keys.length; i++) {
			if (KeyEvent.getKeyText(i).toLowerCase().equals(k.toLowerCase())) {
				return keys[i];
			}
		}
		return false;
	}

	public void keyPressed() {
		keys[keyCode] = true;
		if ( keyCode == ENTER) {
			lock = 1;
		}
	}

	public void keyReleased() {
		keys[keyCode] = false;
	}



	class panel {

		int id; 

		int V;
		int H;

		int numV;
		int numH;

		String imageSrc;

		float blockSize = 25;
		float blockSizeChange = 0;

		int res = 64;
		float radius;
		float radiusChange;

		float rot;

		PImage img;
		float alphaT = 0;

		String title = "-";
		String artist = "-";
		String album = "-";

		panel (String artist, String title, String album, int V, int H, int numV, int numH,  float radius, String imageSrc) {
			this.artist = artist;
			this.title = title;
			this.album = album;
			this.V = V;
			this.H = H;
			this.numV = numV;
			this.numH = numH;
			this.radius = radius;
			this.imageSrc = imageSrc;

			img = loadImage( this.imageSrc );
		}



		public void update() {

			pushMatrix();

			radius += radiusChange;
			blockSize += blockSizeChange;

			// Places the tile on a circle at 18 degrees per column, using the same 70-pixel row
			// height as draw.
			float x = cos(radians(360) / numH * H) * radius;
			float y = V * 70;
			float z = sin(radians(360) / numH * H) * radius;

			translate(x, y, z);


			rotateY( -radians( (360/numH) * H + 270) );

			beginShape();
			texture(img);

			// Fades the tile in, reaching full opacity after 17 frames (17 × 15 = 255).
			alphaT += 15;

			tint(255, alphaT);

			// Texture coordinates 0..res sample only the image's top-left 64 by 64 pixels.
			vertex(-blockSize, -blockSize, 0, 0);
			vertex(-blockSize, blockSize, 0, res);
			vertex(blockSize, blockSize, res, res);
			vertex(blockSize, -blockSize, res, 0); 
			endShape();

			popMatrix();
		}

		public void setblockSize(int size) {
			blockSize = size;
		}

		public void setRadius(int r) {
			radius = r;
		}

		/**
		 * Velocities stay set, so radius grows by 100 every frame; draw resets the size to 25
		 * first, which makes the tile show at 24.
		 */
		public void startExplode() {
			radiusChange = 100;
			blockSizeChange = -1;
		}

		public String getArtist() {
			return artist;
		}

		public String getTitle() {
			return title;
		}

		public String getAlbum() {
			return album;
		}

		public float getRadius() {
			return radius;
		}
	}

	public static void main(String[] args) {
		PApplet.main(new String[]{"--bgcolor=#F0F0F0", "nS0009"});
	}

}
