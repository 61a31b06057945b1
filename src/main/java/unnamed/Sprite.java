package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *Class for sprite.
 */
public final class Sprite {

    //========================================================================
    //  Properties                                                             
    //========================================================================
    public Image image             = null;
    public int frameWidth;
    public int frameHeight;
    
    //Optional regions {x, y, width, height}, one per frame
    public short[][] regions       = null;
    
    //In case of multipart frames
    //--regionTable: image regions {x, y, width, height}.
    //--frameParts first level array: frame.
    //--frameParts second level array: parts {region index, x offset, y offset}.
    //  The last element contains the anchor point.
    public short[][] regionTable   = null;
    public short[][][] frameParts  = null;
    
    
    /*Number of frames*/
    private byte frameCount;
    
    /*The animation sequence*/
    public byte sequenceIndex;
    public byte[] sequence         = null;
    
    /*Anchor offsets used for positioning*/
    private short anchorX;
    private short anchorY;
    
    /*Current x and y*/
    public short posX;    
    public short posY;
    
    
    /*The current frame transformation*/
    public static byte transform = 0;
    
    
    /**
     * Puts every field a constructor does not set back to zero, including the shared static
     * transform.
     */
    private void reset(){
        this.frameWidth   = 0;
        this.frameHeight  = 0;
        this.frameCount   = 0;
        this.anchorX      = 0;
        this.anchorY      = 0;
        this.posX         = 0;
        this.posY         = 0;
        this.sequenceIndex= 0;
        transform       = 0;
    }//end reset()
    
    

    /**
     * Unused no-argument constructor. Being private, it stops creation of a Sprite without an
     * image.
     */
    private Sprite(){
    }
    
    
    public Sprite(Image image, short frameWidth, short frameHeight){
        this.reset();
        
        this.image        = image;
        this.frameWidth   = frameWidth;
        this.frameHeight  = frameHeight;
        // Frame count is whole columns times whole rows. A partial trailing column or row is
        // ignored. The result is cast to byte, so more than 127 frames wraps.
        this.frameCount   = (byte)((image.getWidth() / frameWidth) * 
                (image.getHeight() / frameHeight));
        this.setSequence(null);
    }//end constructor
    
    
    public Sprite(Image image, int frameWidth, int frameHeight){
        this.reset();
        
        this.image        = image;
        this.frameWidth   = frameWidth;
        this.frameHeight  = frameHeight;
        this.frameCount   = (byte)((image.getWidth() / frameWidth) * 
                (image.getHeight() / frameHeight));
        this.setSequence(null);
    }//end constructor
    

   
    
    public Sprite(Image image, short[][] imageRegionTable, short[][][] frameParts){
        this.reset();
        
        this.image        = image;
        this.regionTable  = imageRegionTable;
        this.frameParts   = frameParts;
        // The frame count is truncated to byte, so more than 127 frames wraps.
        this.frameCount   = (byte)frameParts.length;
        
        // The identity sequence is built here instead of passing null. This keeps the anchor
        // lookup in setSequence working on frame 0.
        byte[] sequence = new byte[this.frameCount];
        // Counts down from length-1 to 0, so sequence[i] == i.
        for (byte i=(byte)sequence.length; --i>=0; ){
            sequence[i] = i;
        }
        this.setSequence(sequence);
    }//end constructor
    
    
    
    
    /**
    Sets the anchorX and anchorY offsets for positioning calculations
    **/
    private void setAnchor(short x, short y){
        this.anchorX  = x;
        this.anchorY  = y;
    }//end setAnchor(short x, short y)
    
    
    
    
    
    /**
    Sets the positions for the sprite
    @param x
    @param y
    **/
    public final void setPosition(short x, short y){
        this.posX   = x;
        this.posY   = y;
    }//end setPosition(short x, short y)

    public final void setPosition(int x, int y){
        // Casting to short drops the high bits, so coordinates must fit in -32768..32767.
        this.posX   = (short)x;
        this.posY   = (short)y;
    }//end setPosition(int x, int y)
    
    
    
    
    /**
    Sets the animation sequence
    @param sequence the array determining the animation sequence specified as
        frame numbers in (starting from zero) or null to set the default sequence
    **/
    private void setSequence(byte[] sequence){
        if (sequence == null) {
            // Null selects the default sequence 0..frameCount-1, each frame shown once in order.
            sequence = new byte[this.frameCount];
            for (byte i=(byte)sequence.length; --i>=0; ){
                sequence[i] = i;
            }
            this.sequence  = sequence;
        }else{
            this.sequence = sequence;
        }
        
        this.sequenceIndex  = 0;
        if (this.frameParts != null){
            // Only the multipart form carries an anchor. Its anchor is read from the first frame
            // of the new sequence, so an empty sequence fails here.
            byte frameIndex = this.sequence[this.sequenceIndex];
            int len = this.frameParts[frameIndex].length-1;
            this.setAnchor(
                this.frameParts[frameIndex][len][0], 
                this.frameParts[frameIndex][len][1] 
            );
        }
    }//end setSequence(byte[] sequence)
    
    
    
    
    /**
    Sets the current sequence index and updates the anchor point for it
    **/
    public final void setSequenceIndex(int index){
        this.sequenceIndex  = (byte)index;
        if (this.frameParts != null){
            // index is used unchecked against sequence, then truncated to byte for sequenceIndex.
            // Values must lie in 0..sequence.length-1.
            byte frameIndex = this.sequence[index];
            int len = this.frameParts[frameIndex].length-1;
            this.setAnchor(
                this.frameParts[frameIndex][len][0], 
                this.frameParts[frameIndex][len][1] 
            );
        }
    }//end setSequenceIndex(int index)
    
    
    
    
    
    /**
    Renders the sprite at the current x/y position with the current 
        frame and the current transformation
    **/
    public final void paint(Graphics graphics){
        // Three drawing modes are chosen by which tables exist: frameParts first, then regions,
        // otherwise a uniform grid of frameWidth x frameHeight cells.
        if (this.frameParts != null){
            //Make local copies of used variables
            short posX        = (short)(this.posX - this.anchorX);
            short posY        = (short)(this.posY - this.anchorY);
            // Right and bottom edges mirrored around the position. Flipped transforms place each
            // part by measuring from these instead of from the left or top.
            short posXr       = (short)(this.posX + this.anchorX);
            short posYb       = (short)(this.posY + this.anchorY);

            //Save current variables to local variables
            short[][] parts   = this.frameParts[this.sequence[this.sequenceIndex]];
            Image image       = this.image;
            byte transform    = Sprite.transform;
            short[][] regionTable = this.regionTable;
            
            //The last part holds the anchor, so it is not drawn
            for (int i=0, maxi=parts.length-1; i<maxi; i++){
                // parts[i][0] indexes regionTable. The region holds {x, y, width, height} in the
                // image, and parts[i][1..2] are the part's offsets from the anchored top-left.
                short[] region = regionTable[parts[i][0]];

                switch(transform){
                    case 0:{ //TRANS_NONE
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                posX + parts[i][1], 
                                posY + parts[i][2], 
                                0 //Anchor
                        );
                    }break;

                    case 1:{ //TRANS_MIRROR_ROT180
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                posX + parts[i][1], 
                                posYb - parts[i][2] - region[3], 
                                0 //Anchor
                        );
                    }break;

                    case 2:{ //TRANS_MIRROR
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                posXr - parts[i][1] - region[2], 
                                posY + parts[i][2], 
                                0 //Anchor
                        );
                    }break;

                    case 5:{ //TRANS_ROT90
                        GameView.drawImageRegion(
                            graphics,
                            image,
                            region[0], region[1], region[2], region[3],
                            transform,
                            this.posX + this.anchorY - parts[i][2] - region[3], 
                            this.posY - this.anchorX + parts[i][1], 
                            0 //Anchor
                        );
                    }break;
                    
                    
                    // Unsupported transforms are reported through ImageCache.fail and nothing is
                    // drawn for that part. Transforms 3, 4, 6 and 7 land here in multipart mode.
                    default:{
                        ImageCache.fail(
                            "Sprite: Not supported trans1 = " + transform
                        );
                        
                    }break;
                }//end switch(transform)
                
            }//end for each part
        }else{
            if (this.regions != null){
                //Save current variables to local variables
                short[][] regions = this.regions;
                Image image       = this.image;

                // In region mode each frame number indexes regions directly, so regions needs an
                // entry for every value in sequence.
                short[] region = regions[this.sequence[this.sequenceIndex]];
                
                switch(transform){
                    case 0:{ //TRANS_NONE
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                this.posX - this.anchorX,
                                this.posY - this.anchorY,
                                0 //Anchor
                        );
                    }break;

                    case 1:{ //TRANS_MIRROR_ROT180
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                this.posX - this.anchorX,
                                this.posY + this.anchorY - region[3],
                                0 //Anchor
                        );
                    }break;

                    case 2:{ //TRANS_MIRROR
                        GameView.drawImageRegion(
                                graphics,
                                image,
                                region[0], region[1], region[2], region[3],
                                transform,
                                this.posX + this.anchorX - region[2],
                                this.posY - this.anchorY,
                                0 //Anchor
                        );
                    }break;
                        
                    // Mirror plus rotation swaps axes. The region width becomes the drawn height,
                    // so it is subtracted from y.
                    case 7:{ //TRANS_MIRROR_ROT90
                         GameView.drawImageRegion(
                            graphics,
                            image,
                            region[0], region[1], region[2], region[3],
                            transform, 
                            this.posX - this.anchorY,
                            this.posY + this.anchorX - region[2],
                            0 //Anchor
                        );
                    }break;
                    
                    // Only transforms 0, 1, 2 and 7 are supported in region mode.
                    default:{
                        ImageCache.fail(
                            "Sprite: Not supported trans2 = " + transform
                        );
                        
                    }break;
                }//end switch(transform)
            }else{
                // Grid frames are laid out row-major: startX is the frame's offset as if all
                // frames sat in one row. When it reaches the width of the whole columns, startX % w
                // gives the column and startX / w the row. Example: frameWidth 16, w 64, frame 5
                // gives startX 80, so x = 16 and y = 1 * frameHeight.
                short startX = (short)(this.sequence[this.sequenceIndex]*this.frameWidth);
                short w      = (short)(this.image.getWidth() / this.frameWidth * this.frameWidth);
                switch(transform){
                    case 0:{ //TRANS_NONE
                        if (startX < w){
                            GameView.drawImageRegion(
                                    graphics,
                                    this.image,
                                    startX, 0, this.frameWidth, this.frameHeight,
                                    transform,
                                    this.posX - this.anchorX,
                                    this.posY - this.anchorY,
                                    0 //Anchor
                            );
                        }else{
                            GameView.drawImageRegion(
                                    graphics,
                                    this.image,
                                    startX % w, (startX / w) * this.frameHeight, this.frameWidth, this.frameHeight,
                                    transform,
                                    this.posX - this.anchorX,
                                    this.posY - this.anchorY,
                                    0 //Anchor
                            );
                        }
                        
                    }break;
                    
                    // Rotated grid frames are shifted left by frameHeight, which becomes the drawn
                    // width after rotating 90 degrees.
                    case 5:{ //TRANS_ROT90
                        if (startX < w){
                             GameView.drawImageRegion(
                                       graphics, 
                                       this.image, 
                                       startX, 0, this.frameWidth, this.frameHeight,
                                       transform, 
                                       this.posX - this.anchorY - this.frameHeight, 
                                       this.posY + this.anchorX, 
                                       0
                             );
                        }else{
                            GameView.drawImageRegion(
                                       graphics, 
                                       this.image, 
                                       startX % w, (startX / w) * this.frameHeight, this.frameWidth, this.frameHeight,
                                       transform, 
                                       this.posX - this.anchorY - this.frameHeight, 
                                       this.posY + this.anchorX, 
                                       0
                                );
                        }
                        
                    }break;

                    
                    // Grid mode supports only transforms 0 and 5.
                    default:{
                        ImageCache.fail(
                            "Sprite: Not supported trans3 = " + transform
                        );
                        
                    }break;
                }
            }
        }
    }//end paint()
    
}//end class Sprite
