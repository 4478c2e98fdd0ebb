/*
 * Draws frames from a SurfaceTexture onto a full-view quad with OpenGL ES 2.0, stretching the
 * viewport so the video fills the view, and can swap in a fragment shader supplied by an effect
 * object. initGLComponents builds the quad buffers, then the external OES texture and its
 * SurfaceTexture, then the shader program. draw latches the newest frame, applies any pending
 * viewport change, rebuilds the program if the effect's shader source changed and draws two
 * triangles. The frame callback, size setters, updateShader and getVideoTexture make no GL calls;
 * they share flags and fields with draw under the object's lock.
 */
package common.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.util.EffectBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VideoTextureRenderer extends TextureSurfaceRenderer implements
  SurfaceTexture.OnFrameAvailableListener {

  /**
   * Passes each quad corner through as the clip-space position, and multiplies the 4-component
   * texture coordinate by the SurfaceTexture transform, keeping only xy for the fragment stage.
   */
  private static final String vertexShaderCode =
    "attribute vec4 vPosition;" +
      "attribute vec4 vTexCoordinate;" +
      "uniform mat4 textureTransform;" +
      "varying vec2 interp_tc;" +
      "void main() {" +
      "   interp_tc = (textureTransform * vTexCoordinate).xy;" +
      "   gl_Position = vPosition;" +
      "}";

  /**
   * Default fragment shader and the fallback when no effect is set. It samples the external
   * texture through samplerExternalOES, which needs the extension line at the top.
   */
  private static final String fragmentShaderCode =
    "#extension GL_OES_EGL_image_external : require\n" +
      "precision mediump float;" +
      "uniform samplerExternalOES oes_tex;" +
      "varying vec2 interp_tc;" +
      "void main () {" +
      "    vec4 color = texture2D(oes_tex, interp_tc);" +
      "    gl_FragColor = color;" +
      "}";

  private FloatBuffer textureBuffer;
  private Context ctx;
  private static float squareSize = 1.0f;
  /**
   * Full clip-space quad from -1 to 1 in x and y, three floats per corner, so the video covers the
   * whole viewport.
   */
  private static float squareCoords[] = { -squareSize,  squareSize, 0.0f,   // top left
    -squareSize, -squareSize, 0.0f,   // bottom left
    squareSize, -squareSize, 0.0f,   // bottom right
    squareSize,  squareSize, 0.0f }; // top right

  /**
   * Two triangles, top-left/bottom-left/bottom-right and top-left/bottom-right/top-right, which
   * together cover the quad.
   */
  private static short drawOrder[] = { 0, 1, 2, 0, 2, 3 };

  private ShortBuffer drawListBuffer;
  private FloatBuffer vertexBuffer;

  private int[] textures;
  private int vertexShaderHandle;
  private int fragmentShaderHandle;
  private int shaderProgram;
  private SurfaceTexture videoTexture;
  private float[] videoTextureTransform;
  private int videoWidth;
  private int videoHeight;

  /**
   * Set by onFrameAvailable and cleared by draw, always under the lock on this.
   */
  private boolean frameAvailable = false;

  /**
   * Pending viewport recalculations; each is reset by its adjust method on the next drawn frame.
   */
  private boolean adjustViewport = false;
  private boolean adjustViewportNew = false;

  /**
   * Written by updateShader and read by updateShaderInternal under the same lock.
   */
  private EffectBase mEffect = null;
  /**
   * Source the current program was built from; comparing against it lets draw rebuild only when
   * the wanted source differs.
   */
  private String mCurrentFragShaderCode = fragmentShaderCode;
  /**
   * Holds at most one waiting caller; a second getVideoTexture call before setup replaces the
   * first.
   */
  private TextureReadyListener mTextureReadyListener = null;

  public VideoTextureRenderer(Context context,
                              SurfaceTexture texture,
                              int width,
                              int height) {
    super(texture, width, height);
    ctx = context;
    // Receives the 4x4 matrix from getTransformMatrix each time a new frame is latched.
    videoTextureTransform = new float[16];
  }

  /**
   * Stretches one viewport side past the view at the video's aspect ratio and centres it, so the
   * excess falls outside. Example: view 1080x1920 and video 1280x720 give adjWidth =
   * 1920*1280/720 = 3413 and offsetX = -1166.
   */
  private void adjustViewport() {
    int adjWidth = width;
    int adjHeight = height;
    int offsetX = 0;
    int offsetY = 0;

    float viewAspect = (float)height / (float)width;
    float videoAspect = (float)videoHeight / (float)videoWidth;

    if (viewAspect > videoAspect) {
      adjWidth = (int)((float)height * ((float)videoWidth / (float)videoHeight));
      offsetX = -(adjWidth - width) / 2;
      offsetY = 0;
    }
    else {
      adjHeight = (int)((float)width * ((float)videoHeight / (float)videoWidth));
      offsetY = -(adjHeight - height) / 2;
      offsetX = 0;
    }
    GLES20.glViewport(offsetX, offsetY, adjWidth, adjHeight);
    adjustViewport = false;
  }

  /**
   * Same fill-and-centre geometry as adjustViewport, dividing by the video aspect instead of
   * multiplying by its inverse. Example for the other branch: view 1920x1080 and video 720x1280
   * give adjHeight = 1920*1280/720 = 3413 and offsetY = -(3413-1080)/2 = -1166.
   */
  private void adjustViewportNew() {
    int adjWidth = width;
    int adjHeight = height;
    int offsetX = 0;
    int offsetY = 0;

    float viewAspect = (float)height / (float)width;
    float videoAspect = (float)videoHeight / (float)videoWidth;

    if (viewAspect > videoAspect) {
      adjWidth = (int)((float)height / ((float)videoHeight / (float)videoWidth));
      offsetX = -(adjWidth - width) / 2;
      offsetY = 0;
    }
    else {
      adjHeight = (int)((float)width * ((float)videoHeight / (float)videoWidth));
      offsetY = -(adjHeight - height) / 2;
      offsetX = 0;
    }
    GLES20.glViewport(offsetX, offsetY, adjWidth, adjHeight);
    adjustViewportNew = false;
  }

  /**
   * Compiles the fixed vertex shader and the current fragment source, links them into
   * shaderProgram and reads the link status; each GL stage is wrapped so a thrown exception is
   * printed and setup continues.
   */
  private void loadShaders() {
    vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
    GLES20.glShaderSource(vertexShaderHandle, vertexShaderCode);
    GLES20.glCompileShader(vertexShaderHandle);
    checkGlError("Vertex shader compile");

    fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
    try {
      GLES20.glShaderSource(fragmentShaderHandle, mCurrentFragShaderCode);
      GLES20.glCompileShader(fragmentShaderHandle);
      checkGlError("Pixel shader compile");
    } catch (Exception e) {
      e.printStackTrace();
    }

    shaderProgram = GLES20.glCreateProgram();
    try {
      GLES20.glAttachShader(shaderProgram, vertexShaderHandle);
      GLES20.glAttachShader(shaderProgram, fragmentShaderHandle);
      GLES20.glLinkProgram(shaderProgram);
      checkGlError("Shader program compile");
    } catch (Exception e) {
      e.printStackTrace();
    }

    int[] status = new int[1];
    try {
      GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
      if (status[0] != GLES20.GL_TRUE) {
        String error = GLES20.glGetProgramInfoLog(shaderProgram);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setupTexture(Context context) {
    // 16 floats of 4 bytes: four corners with four components (s, t, 0, 1) each, matching the
    // attribute size of 4 used in draw.
    ByteBuffer texturebb = ByteBuffer.allocateDirect(16 * 4);
    texturebb.order(ByteOrder.nativeOrder());

    textureBuffer = texturebb.asFloatBuffer();
    // Corner order matches squareCoords, so top-left gets (0,1) and bottom-right (1,0); the
    // SurfaceTexture matrix then maps these into the frame.
    float textureCoords[] = {
      0.0f, 1.0f, 0.0f, 1.0f,
      0.0f, 0.0f, 0.0f, 1.0f,
      1.0f, 0.0f, 0.0f, 1.0f,
      1.0f, 1.0f, 0.0f, 1.0f
    };
    textureBuffer.put(textureCoords);
    textureBuffer.position(0);

    textures = new int[1];

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

    GLES20.glGenTextures(1, textures, 0);
    checkGlError("Texture generate");

    // SurfaceTexture output has to be sampled through GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D.
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
    checkGlError("Texture bind");

    // Shares the lock with getVideoTexture, so a listener is either called there at once or stored
    // before this check, and is notified once.
    synchronized (this) {
      videoTexture = new SurfaceTexture(textures[0]);
      videoTexture.setOnFrameAvailableListener(this);

      //notify the waiting listener that the texture is ready now.
      if(mTextureReadyListener!=null){
        mTextureReadyListener.onTextureReady(videoTexture);
        mTextureReadyListener =null;
      }
    }

  }

  private void setupVertexBuffer() {
    // Draw list buffer
    ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
    dlb.order(ByteOrder.nativeOrder());
    drawListBuffer = dlb.asShortBuffer();
    drawListBuffer.put(drawOrder);
    drawListBuffer.position(0);

    // Vertex buffer
    ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
    bb.order(ByteOrder.nativeOrder());

    vertexBuffer = bb.asFloatBuffer();
    vertexBuffer.put(squareCoords);
    vertexBuffer.position(0);
  }

  // update shader.
  private void updateShaderInternal(){
    // Runs on every draw: compares the wanted fragment source (the effect's, or the default when
    // no effect is set) with mCurrentFragShaderCode, rebuilds the program only when they differ
    // and reuses the compiled vertex shader.
    synchronized (this) {
      if (mEffect != null) {
        // The effect receives the current view size, so a size-dependent source triggers a rebuild
        // after a resize.
        String fragmentShader = mEffect.getFragmentShader(width, height);
        if (!mCurrentFragShaderCode.equals(fragmentShader)) {
          // The source is recorded before compiling, so a source that fails to link is not retried
          // each frame; the old program stays in use until the effect returns different source.
          mCurrentFragShaderCode = fragmentShader;
          int oldProgram = shaderProgram;
          int oldFragmentShader = fragmentShaderHandle;
          fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
          GLES20.glShaderSource(fragmentShaderHandle, mCurrentFragShaderCode);
          GLES20.glCompileShader(fragmentShaderHandle);
          checkGlError("Pixel shader compile");

          shaderProgram = GLES20.glCreateProgram();
          GLES20.glAttachShader(shaderProgram, vertexShaderHandle);
          GLES20.glAttachShader(shaderProgram, fragmentShaderHandle);
          GLES20.glLinkProgram(shaderProgram);
          checkGlError("Shader program compile");

          int[] status = new int[1];
          GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
          // On link failure the new program and shader are deleted and the previous pair is
          // restored, so drawing continues with the last working shader.
          if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(shaderProgram);
            Log.e("VideoTextureRenderer", "Shader program link failed: " + error);
            GLES20.glDeleteProgram(shaderProgram);
            GLES20.glDeleteShader(fragmentShaderHandle);
            shaderProgram = oldProgram;
            fragmentShaderHandle = oldFragmentShader;
          } else {
            GLES20.glDeleteProgram(oldProgram);
            GLES20.glDeleteShader(oldFragmentShader);
          }
        }
      } else {
        // With no effect the default source comes back; the old program and fragment shader are
        // deleted before the new ones are built.
        if (!mCurrentFragShaderCode.equals(fragmentShaderCode)) {
          mCurrentFragShaderCode = fragmentShaderCode;
          GLES20.glDeleteProgram(shaderProgram);
          GLES20.glDeleteShader(fragmentShaderHandle);
          fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
          GLES20.glShaderSource(fragmentShaderHandle, mCurrentFragShaderCode);
          GLES20.glCompileShader(fragmentShaderHandle);
          checkGlError("Pixel shader compile");

          shaderProgram = GLES20.glCreateProgram();
          GLES20.glAttachShader(shaderProgram, vertexShaderHandle);
          GLES20.glAttachShader(shaderProgram, fragmentShaderHandle);
          GLES20.glLinkProgram(shaderProgram);
          checkGlError("Shader program compile");

          int[] status = new int[1];
          GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
          if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(shaderProgram);
          }
        }
      }
    }
  }

  /**
   * Loops until glGetError returns GL_NO_ERROR, which clears every queued error flag so a later
   * check sees only new errors.
   */
  public void checkGlError(String op) {
    int error;
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = GLUtils.getEGLErrorString(error);
    }
  }

  /**
   * Frees the GL texture and program, releases the SurfaceTexture, then removes this renderer as
   * its frame listener.
   */
  @Override
  protected void deinitGLComponents() {
    if (textures != null)
      GLES20.glDeleteTextures(1, textures, 0);

    GLES20.glDeleteProgram(shaderProgram);
    videoTexture.release();
    videoTexture.setOnFrameAvailableListener(null);
  }

  /**
   * Latches at most one new frame per call and returns false without drawing when none has arrived
   * since the last latch. The latch, transform read and viewport updates run under the lock shared
   * with the frame callback and the setters.
   */
  @Override
  protected boolean draw() {
    synchronized (this) {
      if (frameAvailable) {
        // updateTexImage must run on the thread that owns the GL context, which is why it happens
        // here and not in onFrameAvailable.
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(videoTextureTransform);
        frameAvailable = false;
      }
      else {
        return false;
      }

      // If both flags are set, both adjust methods run and the second viewport call wins.
      if (adjustViewport)
        adjustViewport();
      if (adjustViewportNew)
        adjustViewportNew();
    }
    // glClear is not limited by the viewport, so the whole surface is cleared to red with zero
    // alpha before the quad is drawn.
    GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    // update shader.
    updateShaderInternal();

    // Locations are looked up every frame because updateShaderInternal may have just replaced the
    // program.
    GLES20.glUseProgram(shaderProgram);
    int textureParamHandle = GLES20.glGetUniformLocation(shaderProgram,
      "oes_tex");
    int textureCoordinateHandle = GLES20.glGetAttribLocation(shaderProgram,
      "vTexCoordinate");
    int positionHandle = GLES20.glGetAttribLocation(shaderProgram,
      "vPosition");
    int textureTranformHandle = GLES20.glGetUniformLocation(shaderProgram,
      "textureTransform");

    // Enable vertex
    GLES20.glEnableVertexAttribArray(positionHandle);

    // Stride 12 bytes = 3 floats per corner of squareCoords.
    GLES20.glVertexAttribPointer(
      positionHandle, 3,
      GLES20.GL_FLOAT, false,
      12, vertexBuffer);

    if (textures != null)
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
    // oes_tex is set to unit 0, the unit made active in setupTexture where the texture was first
    // bound.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glUniform1i(textureParamHandle, 0);

    GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
    // Stride 0 means tightly packed 4-float coordinates.
    GLES20.glVertexAttribPointer(
      textureCoordinateHandle, 4,
      GLES20.GL_FLOAT, false,
      0, textureBuffer);

    GLES20.glUniformMatrix4fv(textureTranformHandle, 1, false,
      videoTextureTransform, 0);
    // Draw
    GLES20.glDrawElements(
      GLES20.GL_TRIANGLES, drawOrder.length,
      GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

    // Disable vertex
    GLES20.glDisableVertexAttribArray(positionHandle);
    GLES20.glDisableVertexAttribArray(textureCoordinateHandle);

    return true;
  }

  /**
   * Returns the SurfaceTexture, or null before setupTexture has created it. A non-null listener is
   * called at once when the texture exists, or kept until setupTexture creates it; the call runs
   * while holding this renderer's lock.
   */
  public SurfaceTexture getVideoTexture(TextureReadyListener listener){
    synchronized (this) {
      if(listener!=null)
      {
        if(videoTexture!=null)
         listener.onTextureReady(videoTexture);
        else
          mTextureReadyListener = listener;
      }
      return videoTexture;
    }
  }

  /**
   * Buffers come first, then the texture and SurfaceTexture, then the program, which is built from
   * mCurrentFragShaderCode as it stands at this point.
   */
  @Override
  protected void initGLComponents() {
    setupVertexBuffer();
    setupTexture(ctx);
    loadShaders();
  }

  /**
   * May be called off the GL thread; it only raises the flag that draw consumes.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surface) {
    synchronized (this) {
      frameAvailable = true;
    }
  }

  /**
   * Records the video size and schedules adjustViewport; nothing changes until the next frame is
   * drawn.
   */
  public void setVideoSize(int width, int height) {
    synchronized (this) {
      videoWidth = width;
      videoHeight = height;
      adjustViewport = true;
    }
  }
  /**
   * Same as setVideoSize, but the next frame uses adjustViewportNew.
   */
  public void setVideoSizeNew(int width, int height) {
    synchronized (this) {
      videoWidth = width;
      videoHeight = height;
      adjustViewportNew = true;
    }
  }
  /**
   * Updates the superclass's width and height without scheduling a viewport update, so the new
   * size takes effect only when a later call sets a flag.
   */
  public void setViewSize(int width, int height) {
    synchronized (this) {
      this.width = width;
      this.height = height;
    }
  }
  /**
   * Like setViewSize, but schedules adjustViewportNew for the next drawn frame.
   */
  public void setViewSizeNew(int width, int height) {
    synchronized (this) {
      this.width = width;
      this.height = height;
      adjustViewportNew = true;
    }
  }
  /**
   * 更新着色器代码
   * @param e 特效对象
   */
  public void updateShader(EffectBase e){
    // Only stores the effect; the shader is rebuilt on the GL thread during the next draw.
    synchronized (this) { //锁定
      mEffect = e;
    }
  }
  /**
   * video texture is ready.
   */
  public interface TextureReadyListener{
    void onTextureReady(SurfaceTexture texture);
  }
}
