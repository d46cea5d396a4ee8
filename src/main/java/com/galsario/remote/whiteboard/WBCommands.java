/*
 * Defines whiteboard command type enums and fixed-size byte records that are built from or parsed
 * out of SessionCmdBean results. Each record class writes its fields in declaration order into a
 * fixed-length array through ByteUtils. The constructors that take a SessionCmdBean read the
 * result bytes back at matching offsets and keep default values when the input is too short.
 * modeName and ToolbarCmd.toolbarName turn numeric codes into readable labels, returning null for
 * unknown codes.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.ByteUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WBCommands {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");

    public enum StreamerReqType {
        STREAMER_REQ_TYPE_USER_SESSION_SWITCH,
        STREAMER_REQ_TYPE_MULTITOUCH,
        STREAMER_REQ_TYPE_REMOTE_SESSION,
        ;
    }

    public enum PluginHotswapType {
        PLUGIN_HOTSWAP_CHECK_AUTH,
        PLUGIN_HOTSWAP_DO_RUN,
        PLUGIN_HOTSWAP_DO_STOP,
        ;
    }

    public enum DesktopCmdType {
        CMD_DESKTOP_TYPE_RTT,
        CMD_DESKTOP_TYPE_PING,
        CMD_DESKTOP_TYPE_SET_FPS,
        CMD_DESKTOP_TYPE_CURSOR_BLENDING,
        CMD_DESKTOP_TYPE_GET_CURSOR_BLENDING_CAP,
        CMD_DESKTOP_TYPE_CUST_FORCE_CAPBLT,
        CMD_DESKTOP_TYPE_CLIENT_INFO,
        CMD_DESKTOP_TYPE_CLIENT_DISCONNECT,
        CMD_DESKTOP_TYPE_REQ_EXIT,
        CMD_DESKTOP_TYPE_CLIPBOARD,
        CMD_DESKTOP_TYPE_POINTER_CHANGE_CURSOR,
        CMD_DESKTOP_TYPE_BLANK_SCREEN,
        CMD_DESKTOP_TYPE_ABW_SEND_BANDWIDTH,
        CMD_DESKTOP_TYPE_SEND_ICON_START,
        CMD_DESKTOP_TYPE_SEND_ICON_STOP,
        CMD_DESKTOP_TYPE_GET_NUM_OF_MONITOR,
        CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD,
        CMD_DESKTOP_TYPE_STREAMER_REQUEST,
        CMD_DESKTOP_TYPE_MORE_CLIENT_CONNECT,
        CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND,
        CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND_ACK,
        CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP,
        CMD_DESKTOP_TYPE_PLUGIN_FEATURESET,
        CMD_DESKTOP_TYPE_CLIENT_REQUEST,
        CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2,
        ;
    }



    public static boolean enabled = true;

    public enum PinchEvent {
        PINCH_START,
        PINCH_MOVE,
        PINCH_END,
    }

    public enum StampSubtype {
        DRAW_SUBTYPE_STAMP_NULL,
        DRAW_SUBTYPE_STAMP_CHECK,
        DRAW_SUBTYPE_STAMP_HEART,
        DRAW_SUBTYPE_STAMP_POINTER,
        DRAW_SUBTYPE_STAMP_SMILE,
        DRAW_SUBTYPE_STAMP_STAR,
        DRAW_SUBTYPE_STAMP_X,
        DRAW_SUBTYPE_STAMP_COUNT,
    };

    /**
     * Common base for commands that serialize themselves to a byte array.
     */
    public static abstract class WBCommandBase {
        public abstract byte[] toBytes();    	
    }
    
    /**
     * Ten-byte record: pluginId at offset 0 (2 bytes), then featureOpt at 2 and featureMust at 6
     * (4 bytes each).
     */
    public static class PluginFeatures {
        public short pluginId = 0;
        public int featureOpt = 0;
        public int featureMust = 0;

        public byte[] toBytes() {
            int index = 0;

            // Sized 2 + 4 + 4 = 10 to hold the three fields back to back.
            byte[] bytes = new byte[10];

            byte[] pluginIdBytes = ByteUtils.shortToBytes(this.pluginId);
            for (byte b : pluginIdBytes)
                bytes[index++] = b;

            byte[] featureOptBytes = ByteUtils.intToBytes(this.featureOpt);
            for (byte b : featureOptBytes)
                bytes[index++] = b;

            byte[] featureMustBytes = ByteUtils.intToBytes(this.featureMust);
            for (byte b : featureMustBytes)
                bytes[index++] = b;

            return bytes;
        }


        @Override
        public String toString() {
            StringBuffer infoStringBuf = new StringBuffer();
            {
                infoStringBuf.append(" pluginID:" + this.pluginId);
                infoStringBuf.append(" cli_feat_opt:" + this.featureOpt);
                infoStringBuf.append(" cli_feat_must:" + this.featureMust);
            }
            return infoStringBuf.toString();
        }

        /**
         * Parses only when the result holds at least 10 bytes; null or shorter input leaves all
         * three fields at 0.
         */
        public PluginFeatures(SessionCmdBean sessionCmd) {
            byte[] res = sessionCmd.getRes();
            if (res != null && res.length >= 10) {
                int index = 0;

                this.pluginId = ByteUtils.bytesToShort(res, index);
                // Advances by 2 bytes, the size of a short.
                index += Short.SIZE / Byte.SIZE;

                this.featureOpt = ByteUtils.bytesToIntBigEndian(res, index);
                index += Integer.SIZE / Byte.SIZE;

                this.featureMust = ByteUtils.bytesToInt(res, index);
                index += Integer.SIZE / Byte.SIZE;

            }
        }

        public PluginFeatures() {
        }
    }

    /**
     * Ten-byte record: subType, spacing and size as shorts at offsets 0, 2 and 4, followed by the
     * four color bytes at offset 6.
     */
    public static class ColorCmd extends WBCommandBase {
        public short subType = 0;
        public short spacing = 0;
        public short size = 0;
        /**
         * Must stay four bytes long, since toBytes copies it into the last four slots of a
         * ten-byte array and a longer array would overflow it.
         */
        public byte[] color = new byte[4];

        public ColorCmd() {
            color[0] = (byte) 0;
            color[1] = (byte) 0;
            color[2] = (byte) 0;
            color[3] = (byte) 0;
        }

        @Override
        public byte[] toBytes() {
            int index = 0;

            byte[] bytes = new byte[10];

            byte[] subTypeBytes = ByteUtils.shortToBytes(this.subType);
            for (byte b : subTypeBytes)
                bytes[index++] = b;

            byte[] spacingBytes = ByteUtils.shortToBytes(this.spacing);
            for (byte b : spacingBytes)
                bytes[index++] = b;

            byte[] sizeBytes = ByteUtils.shortToBytes(this.size);
            for (byte b : sizeBytes)
                bytes[index++] = b;

            for (byte b : color)
                bytes[index++] = b;

            return bytes;
        }

        @Override
        public String toString() {
            StringBuffer infoStringBuf = new StringBuffer();
            {
                infoStringBuf.append(" subType:" + this.subType);
                infoStringBuf.append(" spacing:" + this.spacing);
                infoStringBuf.append(" size:" + this.size);

                // Formats each color byte as two hex digits; Formatter treats a negative byte as
                // unsigned, so {0x12, (byte)0xFF, 0, 0} yields "0x12FF0000".
                StringBuffer colorStringBuf = new StringBuffer();
                {
                    colorStringBuf.append("0x");
                    try {
                        for (int i = 0; i < this.color.length; i++)
                            colorStringBuf.append(String.format("%02X", this.color[i]));
                    } catch (Exception e) {
                        // On a formatting failure, appends "00" after whatever digits were already
                        // written.
                        colorStringBuf.append("00");
                    }
                }

                infoStringBuf.append(" color:" + colorStringBuf.toString());
            }
            return infoStringBuf.toString();
        }
    }


    /**
     * Returns null for any value outside 0 to 5.
     */
    public static String modeName(int nMode)
    {
        String stringMode = null;
        {
            switch(nMode)
            {
                case 0:
                    stringMode = "LPARAM_ANN2_MODE_ANNO";
                    break;
                case 1:
                    stringMode = "LPARAM_ANN2_MODE_FLIPCHART";
                    break;
                case 2:
                    stringMode = "LPARAM_ANN2_MODE_GALLERY";
                    break;
                case 3:
                    stringMode = "LPARAM_ANN2_MODE_SPOTLIGHT";
                    break;
                case 4:
                    stringMode = "LPARAM_ANN2_MODE_COVER";
                    break;
                case 5:
                    stringMode = "LPARAM_ANN2_MODE_MSGBOX";
                    break;
            }
        }
        return stringMode;
    }
    
    
    /**
     * Fifty-two-byte record: state, subMode and toolbar as single bytes at offsets 0 to 2, then
     * the 49-byte payload from offset 3.
     */
    public static class ToolbarCmd extends WBCommandBase {
        public byte state = 0;
        public byte subMode = 0;
        public byte toolbar = 0;
        
        /**
         * Stays null until a constructor allocates it; the parsing constructor leaves it null when
         * the result is shorter than three bytes.
         */
        public byte[] payload=null;
        
        public ToolbarCmd() {
            payload = new byte[ 49 ];
        }

        @Override
        public byte[] toBytes() {
            int index = 0;            
            
            // 3 header bytes + 49 payload bytes = 52; a payload longer than 49 would overflow this
            // array.
            byte[] bytes = new byte[52];
            
            bytes[index++] = state;
            bytes[index++] = subMode;
            bytes[index++] = toolbar;
            
            for (byte b: payload)
                bytes[index++] = b;
            
            return bytes;
        }

        @Override
        public String toString() {
            StringBuffer infoStringBuf = new StringBuffer();
            {
                // Any non-zero state prints as On.
                infoStringBuf.append( " state:"   + this.state + "(" + ( (this.state==0)?"Off":"On" ) + ")" );
                infoStringBuf.append( " subMode:" + this.subMode );
                infoStringBuf.append( " toolbar:" + this.toolbar + "(" + toolbarName(this.toolbar) + ")" );
            }
            return infoStringBuf.toString();
        }
        
        /**
         * Needs at least the three header bytes; with fewer, every field keeps its default.
         */
        public ToolbarCmd(SessionCmdBean sessionCmd) {
            byte[] res = sessionCmd.getRes();
            if (res != null && res.length >= 3) {
                int index = 0;
                
                this.state = res[0]; ++index;
                this.subMode = res[1]; ++index;
                this.toolbar = res[2]; ++index;

                this.payload = new byte[ 49 ];
                
                // Copies at most 49 payload bytes: with 20 result bytes, payloadEnd = min(20, 52)
                // = 20, so 17 bytes fill payload[0..16] and the rest stay 0.
                int payloadEnd   = Math.min(res.length, index + this.payload.length);
                int payloadIndex = 0;
                
                while( index<payloadEnd ) this.payload[payloadIndex++] = res[index++];
            }
        }
        
        /**
         * Unknown values give null, which toString prints as "null".
         */
        private String toolbarName(int toolbar) {
            String toolbarName = null;
            {
                switch(toolbar) {
                    case 0: toolbarName = "Null";    break;
                    case 1: toolbarName = "Main";    break;
                    case 3: toolbarName = "RO";      break;
                    case 2: toolbarName = "Gallery"; break;
                }
            }
            
            return toolbarName;
        }
    }

    /**
     * Two shorts, first at offset 0 and second at offset 2.
     */
    public static class ShortPairCmd extends WBCommandBase {
        public short first, second;

        @Override
        public byte[] toBytes() {
            int index = 0;

            byte[] bytes = new byte[10];

            byte[] firstBytes = ByteUtils.shortToBytes(this.first);
            for (byte b : firstBytes)
                bytes[index++] = b;

            byte[] secondBytes = ByteUtils.shortToBytes(this.second);
            for (byte b : secondBytes)
                bytes[index++] = b;

            return bytes;
        }
        
        /**
         * Needs at least four bytes; shorter or null input leaves both values at 0.
         */
        public ShortPairCmd(SessionCmdBean sessionCmd) {
            byte[] res = sessionCmd.getRes();
            if (res != null && res.length >= 4) {
                int index = 0;
                
                this.first  = ByteUtils.bytesToShort(res, index); index += Short.SIZE / Byte.SIZE;
                this.second = ByteUtils.bytesToShort(res, index); index += Short.SIZE / Byte.SIZE;
            }
        }
    }
}
