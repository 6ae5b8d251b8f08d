/*
 * Reads sprite definitions from binary resources and draws them. A definition lists rectangles on
 * a sheet image (points), groups of placed quads that refer to those rectangles, and frames whose
 * entries pick groups. Both the constructor and loadAll read points, then groups, then frames, and
 * then compute per-frame bounding boxes. drawFrame draws one group with per-quad and caller flips,
 * clipped to a 360-pixel-wide view. release hands back the image or packed data and drops the
 * arrays.
 */
package unnamed;

import com.a.a.ui.Graphics;
import com.a.a.ui.Image;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

public final class Sprite
{
	/**
	 * Set only for packed entries in loadAll, together with patchOffset; release passes it to
	 * Game.loadPackedData.
	 */
	public byte[] data;
	public int patchOffset;
	
	private short[]   points; //x, y, width, height
	private short[][] groups; //quads of point index, flags, x offset, y offset
	public short[][] frames;
	
	/**
	 * Per-frame bounding boxes relative to the sprite origin, sized in readFrames and filled by
	 * computeBounds.
	 */
	public short[] minX;
	public short[] minY;
	public short[] maxX;
	public short[] maxY;
	
	/**
	 * Two bytes per frame, each the high byte of one of the two shorts that follow the frame's
	 * entries.
	 */
	public byte[]    flags;
	

	//Creation Fields
	public int id;
	public boolean packed = false;
	
	//Sprite fields
	public int sheetIndex;
	public String imageName;
	public Image image;
	public short width;
	public short height;

	public Sprite()
	{
	}

	
	/**
	 * The path gets a leading "/" if it lacks one and ".bin" appended, so "hero" opens
	 * "/hero.bin"; the first UTF string names the image, with ".png" added.
	 */
	public Sprite(String definitionFileName, int sheetIndex, boolean loadImage) throws IOException
	{
		DataInputStream dis;
		String imageFileName;
		StringBuffer path = new StringBuffer();

		if(!definitionFileName.startsWith("/"))
		{
			path.append("/");
		}
		path.append(definitionFileName).append(".bin");
		dis = new DataInputStream(MIDPHelper.openResource(path.toString()));
		
		imageFileName = dis.readUTF();
		imageFileName = new StringBuffer().append(imageFileName).append(".png").toString();
		
		this.sheetIndex = sheetIndex;
		this.imageName = imageFileName;

		// width and height stay 0 unless the image is loaded here; drawFrame clips every quad
		// against them, so it draws nothing while they are 0.
		if (loadImage)
		{
			this.image = Game.loadImage(this.imageName, this.sheetIndex);
			this.width = (short)this.image.getWidth();
			this.height = (short)this.image.getHeight();
		}

		// The reads must follow the file layout in this order, and computeBounds needs all three
		// arrays in place.
		readPoints(dis);
		readGroups(dis);
		readFrames(dis);
		computeBounds();
		
		
		dis.close();
	}
	
	/**
	 * Reads 92 entries from the resource "/a". Entry n loads only if bit n % 64 of dChunks[n / 64]
	 * is set, so entry 70 checks bit 6 of dChunks[1]. Skipped entries stay null. Loaded entries
	 * get no image, so their width and height stay 0.
	 */
	public static Sprite[] loadAll(long[] dChunks) throws IOException
	{
		DataInputStream dis;
		Sprite[] r;
		int struSize;
		long chunk = 0;
		int nChunkMask = 63;
		int nBitMask;
		
		r = new Sprite[92];
		
		dis = new DataInputStream(MIDPHelper.openResource("/a"));
		// Skips a 2-byte header before the first entry.
		dis.skipBytes(2);
		
		for (int n = 0; n < r.length; n++)
		{
			//One bit per sprite, 64 sprites per chunk.
			chunk = dChunks[n/(nChunkMask + 1)];
			
			nBitMask = n % (nChunkMask + 1);
				
			// Each entry's size is always read, so a skipped entry can be passed over whole.
			struSize = dis.readShort();
			
			// The 1L keeps the shift in long arithmetic, so bits 32 to 63 can be tested.
			if ((chunk & 1L << nBitMask) != 0)
			{
				r[n] = new Sprite();
				r[n].id = n;
				r[n].imageName = dis.readUTF();
				r[n].packed = dis.readBoolean();
			
				// A packed entry stores a patch offset, then a byte count, then that many bytes,
				// before its points.
				if (r[n].packed)
				{
					r[n].patchOffset = dis.readShort();
					r[n].data = new byte[dis.readShort()];
					dis.readFully(r[n].data);
				}
				
				r[n].readPoints(dis);
				r[n].readGroups(dis);
				r[n].readFrames(dis);
				
				r[n].computeBounds();
			}
			else
			{
				//Skip sprites that are not requested.
				dis.skipBytes(struSize);
			}
		}

		dis.close();		
	
		return r;
	}
	
	/**
	 * For each frame, the low 10 bits of every entry select a group. Each quad's point index times
	 * 4 locates its rectangle in points. Quads with zero or negative size are ignored. A frame
	 * with no visible quad keeps the 9999 and -9999 starting values. An exception, such as a group
	 * index out of range, is printed and only that entry is skipped.
	 */
	private void computeBounds()
	{
		for (int i = 0; i < this.frames.length; i++)
		{
			int flippedX;
			int flippedY;
			
			int x;
			int y;
			int w;
			int h;

			//Running left, right, top and bottom bounds of the frame.
			int left = 9999;
			int right = -9999;
			int top = 9999;
			int bottom = -9999;
			
			int group;
		
			for (int j = 0; j < this.frames[i].length; j++)
			{
				this.minX[i] = 0;
				this.maxX[i] = 0;
				this.minY[i] = 0;
				this.maxY[i] = 0;
				
				group = this.frames[i][j] & 1023;
				try
				{
					short[] quads = this.groups[group];
					
					for (int m = 0; m < quads.length; m += 4)
					{				
						// Masking with 65535 undoes sign extension, because readGroups stored
						// unsigned shorts in a short array.
						int pt = (quads[m] & 65535) << 2;
						int flag = (quads[m + 1] & 65535);
		
						w = this.points[pt + 2];
						h = this.points[pt + 3];
					
						if (w > 0 && h > 0)
						{
							flippedX = (flag & 1) != 0 ? 1 : 0;
							flippedY = (flag & 2) != 0 ? 1 : 0;
					
							x = quads[m + 2];
							y = quads[m + 3];
		
							//Flipping
							if (flippedX != 0)
							{
								// A flipped quad extends left of its offset: x 5 with width 20
								// gives left -15 and right 5, matching the placement in drawFrame.
								x -= w;
							}
							
							if (flippedY != 0)
							{
								y -= h;
							}
							
							int xx = (x + w);
							int yy = (y + h);
							if (x < left) left = x;
							if (xx > right) right = xx;
							if (y < top) top = y;
							if (yy > bottom) bottom = yy;

						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
			this.minX[i] = (short)left;
			this.maxX[i] = (short)right;
			this.minY[i] = (short)top;
			this.maxY[i] = (short)bottom;
		}		
	}
	
	
	
	/**
	 * Reads an int count, then four ints per rectangle, each truncated to short.
	 */
	private void readPoints(DataInputStream dis) throws IOException
	{
		int len;
		
		len = dis.readInt();

		this.points = new short[len * 4];
		for (int n = 0; n < len; n++)
		{
			this.points[n * 4]     = (short)dis.readInt();
			this.points[n * 4 + 1] = (short)dis.readInt();
			this.points[n * 4 + 2] = (short)dis.readInt();	
			this.points[n * 4 + 3] = (short)dis.readInt();
		}
	}

	/**
	 * The group count is an unsigned byte, so there are at most 255 groups. Each group skips 2
	 * bytes, reads a quad count, then four unsigned 16-bit values per quad; values above 32767
	 * become negative shorts.
	 */
	private void readGroups(DataInputStream dis) throws IOException
	{
		int len;
		
		len = dis.readUnsignedByte();
		
		this.groups = new short[len][];
		for (int n = 0; n < len; n++)
		{
			dis.skipBytes(2);
			int ptLen = dis.readUnsignedByte();
			this.groups[n] = new short[ptLen * 4];
			
			for (int m = 0; m < ptLen * 4; m++)
			{
				this.groups[n][m] = (short)dis.readUnsignedShort();
			}
		}
	}
	
	private void readFrames(DataInputStream dis) throws IOException
	{
		int len;
		int layerLen;
		
		// Allocates the bounds and flag arrays here, so computeBounds must run only after this
		// read.
		len = dis.readUnsignedByte();
		this.frames = new short[len][];
		this.minX = new short[len];
		this.maxX = new short[len];
		this.minY = new short[len];
		this.maxY = new short[len];
		this.flags = new byte[len * 2];
		
		for(int n = 0; n < len; n++)
		{
		  // Each frame skips 1 byte, then reads an entry count.
		  dis.skipBytes(1);
		  layerLen = dis.readUnsignedByte();			
		  this.frames[n] = new short[layerLen];
		  
		  for (int m = 0; m < layerLen; m++)
		  {
			 //Little-endian 16-bit value.
			 int a = dis.readUnsignedByte();
			 int b = dis.readUnsignedByte();
			 // Bytes 52 then 1 give 52 + 256 = 308.
			 this.frames[n][m] = (short)(a + (b << 8));

		  }
		  
		  this.flags[n * 2] = (byte)(dis.readShort() >> 8);
		  this.flags[n * 2 + 1] = (byte)(dis.readShort() >> 8);
		}
	}
	
	//@param   flags     T/F in order: invertX, invertY
	public final void drawFrame(Graphics g, int x, int y, boolean invertX, boolean invertY, int frameIndex)
    {	
		boolean flipX;
		boolean flipY;
		int transform;

		int frame = frameIndex;
		
		//For each tile in this sprite!
		short[] group = this.groups[frame];
	
		for (int i = 0; i < group.length; i += 4)
		{				
			int pt;
			int flag;
			

			pt = (group[i] & 65535) << 2;
			flag = (group[i + 1] & 65535);
			
			
			int px = this.points[pt];
			int py = this.points[pt + 1];
			int w = this.points[pt + 2];
			int h = this.points[pt + 3];
			
			// A rectangle running past the image edge is shortened: px 90 and w 20 on a 100-wide
			// image gives w 10.
			if (px + w > width)
			{
				w = width - px;
			}
			if (py + h > height)
			{
				h = height - py;
			}
			
			if (w > 0 && h > 0)
			{
			   //Flipping flags
			   flipX = false ^ (flag & 1) != 0;
			   flipY = false ^ (flag & 2) != 0;
			   
			   flipX ^= invertX;
			   flipY ^= invertY;
			   
			   int offX;
			   int offY;
			   
			   if (invertX)
			   {
				   offX = x - group[i + 2];
			   }
			   else
			   {
			   	   offX = x + group[i + 2];
			   }
			   
			   if (invertY)
			   {
				   offY = y - group[i + 3];
			   }
			   else
			   {
				   offY = y + group[i + 3];
			   }
			   
			   
			   if (flipX)
			   {
				  // When flipped, the quad is drawn to the left of its mirrored offset, as in
				  // computeBounds.
				  offX -= w;
			   }
			  
			   if (flipY)
			   {
				  offY -= h;
			   }			   
			   
			   transform = GameScreenCanvas.combineFlags(flipX, flipY);
				
			   //Only quads overlapping the 360 pixel wide view are drawn.
			   if (offX + w >= 0 && offX < 360)
			   {
				   int nx = offX;
				   int ny = offY;
				   int nw = w;
				   int nh = h;
				   
				   //Vertical clipping
				   if (offY < GameScreenCanvas.cursorX)
				   {
					   ny = GameScreenCanvas.cursorX;
					   nh = (offY - GameScreenCanvas.cursorX) + h;
				   }
				   
				   if (ny + nh > GameScreenCanvas.screenSize)
				   {
					   nh = GameScreenCanvas.screenSize - ny;
				   }

				   //Horizontal clipping
				   if (nx < 0)
				   {
					   nw += nx;
					   nx = 0;
				   }
				   if (nx + nw > 360)
				   {
					   nw = 360 - nx;
				   }
					
				   g.setClip(nx, ny, nw, nh);
				   g.clipRect(nx, ny, nw, nh);
				   
				   // The whole image is drawn so that only the clipped rectangle shows. When
				   // flipped, the rectangle sits at width - px - w in the mirrored image: width
				   // 100, px 10 and w 20 place it at 70, so offsetX = offX - 70.
				   int offsetX = offX - (flipX ? (this.width - px - w) : px);
				   int offsetY = offY - (flipY ? (this.height - py - h) : py);
				   
				   if (transform == 0)
				   {
					   g.drawImage(this.image, offsetX, offsetY, 20);
				   }
				   else 
				   {
					   g.drawImageRegion(this.image, 0, 0, width, height, transform, offsetX, offsetY, 0);
				   }
			   }
		   }
		}

		// Restores a full 360 by 360 clip so later drawing is not limited to the last quad.
		g.setClip(0, 0, 360, 360);
		g.clipRect(0, 0, 360, 360);
    }  
	
	/**
	 * Disposes of all loaded resources and references used by this sprite.
	 */
	public final void release()
	{
		// Packed sprites pass their data to Game.loadPackedData; others unload their sheet image
		// by name and index, so imageName must still be set at this point.
		if (this.packed)
		{
			Game.loadPackedData(this.imageName, this.data);
		}
		else
		{
			Game.unloadImage(this.imageName, this.sheetIndex);
		}
		
		this.image = null;
		this.imageName = null;		
		
		this.points = null;
		if (this.groups != null)
		{
			for (int i = 0; i < this.groups.length; i++)
			{
				this.groups[i] = null;
			}
			this.groups = null;
		}
		
		if (this.frames != null)
		{
			for (int i = 0; i < this.frames.length; i++)
			{
				this.frames[i] = null;
			}
			this.frames = null;
		}
		
		this.flags = null;
	}
}
