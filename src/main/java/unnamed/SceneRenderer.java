/*
 * Draws one model, or a morph from a start model toward an end model, through a shared M3G
 * Graphics3D context. Call initialize once; then each frame call draw to bind and clear the
 * target, setCamera, prepare or renderFrame, and finally flush. Built meshes are cached on the
 * model objects themselves: the base mesh at key 10 of the start model's meshes map, and morph
 * meshes in a per-end-model map inside its morphs map. Appearances are cached in World.appearances
 * by texture path, so every model using the same texture shares one Appearance object.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * SceneRenderer draws models with the M3G API.
 *
 * <p>It sets up a perspective camera, lights and a background, binds the
 * current drawing target and renders the current model. When a second model
 * is set, the rendered mesh is one of:
 *
 * <ul>
 *   <li>the start or end model's own mesh;</li>
 *   <li>a precomputed intermediate mesh chosen by the progress;</li>
 *   <li>a single blend mesh whose vertex positions are recomputed for the current progress.</li>
 * </ul>
 */
public final class SceneRenderer {
    /**
     * Stays null until initialize runs, so draw, flush, setCamera and renderFrame all need
     * initialize to have been called first.
     */
    private Graphics3D graphics;
    /**
     * Reused for every rendered mesh; buildTransform resets it to identity each time, so no pose
     * carries over between frames.
     */
    private Transform meshTransform;
    private Transform cameraTransform;
    /**
     * Stays identity; it is passed with the ambient light when the light is registered in
     * initialize.
     */
    private Transform lightTransform;

    private Group rootGroup;
    private Camera camera;
    private Light ambientLight;
    private Light directionalLight;
    private Background background;
    /**
     * Normal meshes are drawn with depth testing on; the overlay mode turns depth testing off, so
     * overlay meshes are drawn regardless of what is already in the depth buffer.
     */
    private CompositingMode alphaCompositing;
    private CompositingMode overlayCompositing;

    /**
     * Leaves every field null; the null graphics field is what lets initialize know it still has
     * to build these objects.
     */
    public SceneRenderer() {
        graphics = null;
        meshTransform = null;
        cameraTransform = null;
        lightTransform = null;
        rootGroup = null;
        camera = null;
        ambientLight = null;
        directionalLight = null;
        background = null;
        alphaCompositing = null;
        overlayCompositing = null;
    }

    public String getFormatName() {
        return "M3G byte";
    }

    public void initialize() throws Exception {
        // Later calls return at once, so the ambient light is never registered twice and existing
        // objects are kept.
        if(graphics != null) return;
        graphics = Graphics3D.getInstance();
        meshTransform = new Transform();
        cameraTransform = new Transform();
        lightTransform = new Transform();
        camera = new Camera();
        // Width is cast to float before dividing, so the aspect ratio is not truncated; for
        // example a 240 by 320 screen gives 0.75. Geometry nearer than 0.1 or farther than 100
        // units is clipped.
        camera.setPerspective(60.0F, (float)Config.screenWidth / (float)Config.screenHeight, 0.1F, 100F);
        rootGroup = new Group();
        rootGroup.addChild(camera);
        ambientLight = new Light();
        ambientLight.setMode(128);
        ambientLight.setColor(0xffffff);
        ambientLight.setIntensity(1.0F);
        directionalLight = new Light();
        directionalLight.setMode(131);
        directionalLight.setColor(0xaaaaff);
        directionalLight.setIntensity(1.5F);
        background = new Background();
        background.setColor(0x0f2745);
        alphaCompositing = new CompositingMode();
        alphaCompositing.setBlending(68);
        alphaCompositing.setAlphaThreshold(1.0F);
        alphaCompositing.setDepthTestEnable(true);
        overlayCompositing = new CompositingMode();
        overlayCompositing.setBlending(64);
        overlayCompositing.setDepthTestEnable(false);
        // Clears any lights the shared Graphics3D instance already held, so after this call the
        // ambient light is the only one registered.
        graphics.resetLights();
        lightTransform.setIdentity();
        graphics.addLight(ambientLight, lightTransform);
    }

    /** Binds the M3G graphics context to the given drawing target and clears it. */
    public void draw(Object graphicsObj) throws Exception {
        // Every draw must be followed by flush, which releases the target bound here.
        graphics.bindTarget(graphicsObj);
        // The viewport spans the whole Config screen size, matching the aspect ratio the camera
        // was built with.
        graphics.setViewport(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.clear(background);
    }

    /** Releases the current M3G target after rendering. */
    public void flush() throws Exception {
        // Must follow each draw; the target bound there stays bound until this call.
        graphics.releaseTarget();
    }

    /** Positions the camera from the given pose. */
    public void setCamera(Transform2 pose) throws Exception {
        // Rebuilt from identity on every call. Because each step is post-multiplied, a point is
        // turned about Z first, then X, then Y, and moved last; no scale is applied to the camera.
        cameraTransform.setIdentity();
        cameraTransform.postTranslate(pose.x, pose.y, pose.z);
        cameraTransform.postRotate(pose.rotY, 0.0F, 1.0F, 0.0F);
        cameraTransform.postRotate(pose.rotX, 1.0F, 0.0F, 0.0F);
        cameraTransform.postRotate(pose.rotZ, 0.0F, 0.0F, 1.0F);
        graphics.setCamera(camera, cameraTransform);
    }

    /**
     * Fills the transform with the pose's translation, rotation and scale.
     */
    private static void buildTransform(Transform transform, Transform2 pose) throws Exception {
        // Same order as setCamera with a scale post-multiplied last, so scaling acts along the
        // model's own axes before any rotation or translation.
        transform.setIdentity();
        transform.postTranslate(pose.x, pose.y, pose.z);
        transform.postRotate(pose.rotY, 0.0F, 1.0F, 0.0F);
        transform.postRotate(pose.rotX, 1.0F, 0.0F, 0.0F);
        transform.postRotate(pose.rotZ, 0.0F, 0.0F, 1.0F);
        transform.postScale(pose.scale, pose.scaleY, pose.scaleZ);
    }

    /** Ensures the current endpoint and interpolation cache are ready for rendering. */
    public void prepare(ModelLoader model) throws Exception {
        // The start mesh must exist before buildMorphLevels, which copies normals, texture
        // coordinates, the index buffer and the appearance from the mesh at key 10.
        if(model.getStart().meshes.size == 0) buildMesh(model);
        // In blend mode (morph count -1) this call also rewrites the blend mesh positions for the
        // current progress.
        if(model.getEnd() != null) buildMorphLevels(model);
    }

    /**
     * Renders the current frame.
     * <br>
     * Without an end model the start model's mesh is drawn. Otherwise the
     * mesh is taken from the morph cache, building it first when needed.
     */
    public void renderFrame(ModelLoader model) throws Exception {
        try {
            Mesh mesh = null;

            // A slot index of -1 means no model is set there.
            if(model.startIndex != -1) {
                Mesh2 startMesh = (Mesh2) ((Object[]) model.parts.values)[model.startIndex];
                if(model.endIndex == -1) {
                    if(startMesh.meshes.size == 0) buildMesh(model);
                    // Key 10 is where buildMesh stores the base mesh.
                    mesh = (Mesh) startMesh.meshes.getValueObject(10);
                }else {
                    Mesh2 endMesh = (Mesh2) ((Object[]) model.parts.values)[model.endIndex];
                    // Null until buildMorphLevels first runs for this particular end model id.
                    MultiTypeMap morphCache = (MultiTypeMap) startMesh.morphs.getValueObject(endMesh.id);

                    if(startMesh.meshes.size == 0) buildMesh(model);
                    // With a morph count of -1 this condition is always true, so blend positions
                    // are recomputed every frame; with zero or more levels the cache is built only
                    // once, when it is missing.
                    if(startMesh.morphCount == -1 || (morphCache == null && startMesh.morphCount >= 0)) {
                        buildMorphLevels(model);
                        morphCache = (MultiTypeMap) startMesh.morphs.getValueObject(endMesh.id);
                    }
                    if(startMesh.morphCount == -1) {
                        mesh = (Mesh) morphCache.getValueObject(10);
                    }else if(startMesh.morphCount >= 0) {
                        byte morphIndex = -1;
                        // The loop rounds progress times (morphCount + 1) to the nearest level.
                        // With morphCount 3 the step is 0.25; progress 0.3 passes -0.125 and 0.125
                        // and stops at 0.375, giving index 1, while progress 1.0 gives index 4,
                        // the end mesh.
                        float morphStep = 1.0F / (float) (startMesh.morphCount + 1);
                        for(float f = -morphStep / 2.0F; f < model.progress; f += morphStep)
                            morphIndex++;

                        // Index 0 is the start mesh, morphCount + 1 is the end mesh, and 1 to
                        // morphCount are the precomputed cache keys. With morphCount 0 the step is
                        // 1, so only the start or end mesh is ever chosen.
                        if(morphIndex == 0) {
                            mesh = (Mesh) startMesh.meshes.getValueObject(10);
                        }else if(morphIndex == startMesh.morphCount + 1) {
                            mesh = (Mesh) endMesh.meshes.getValueObject(10);
                        }else {
                            mesh = (Mesh) morphCache.getValueObject(morphIndex);
                        }
                    }
                }

                // Chosen by the start model's current texture name; because appearances are shared
                // per texture path, changes made below affect every mesh using that texture.
                Appearance appearance = (Appearance) World.appearances.get((String) ((Object[]) startMesh.textureNames.values)[startMesh.textureIndex]);
                // Runs only the first time an appearance is rendered, because buildMesh leaves its
                // material null and this block sets one.
                if(appearance.getMaterial() == null) {
                    Material material = new Material();
                    material.setColor(4096, 0xffffff);
                    appearance.setMaterial(material);

                    PolygonMode polygonMode = new PolygonMode();
                    polygonMode.setPerspectiveCorrectionEnable(true);
                    polygonMode.setCulling(160);
                    polygonMode.setShading(164);
                    polygonMode.setWinding(168);
                    appearance.setPolygonMode(polygonMode);
                }
                // Set on every frame because the shared appearance may have been given the other
                // mode by another model.
                if(startMesh.useOverlay) appearance.setCompositingMode(overlayCompositing); else appearance.setCompositingMode(alphaCompositing);
                mesh.setAppearance(0, appearance);
                // The mesh is placed with the start model's pose even while morphing toward the
                // end model.
                buildTransform(meshTransform, startMesh);
                graphics.render(mesh, meshTransform);
            }else {
                // A missing start model is reported through ImageCache.fail instead of throwing.
                ImageCache.fail("zModel1 is null.");
            }
        }catch(Exception e) {
            // Prints the slot indices, texture indices and positions of both models, then reports
            // the error; the exception is not rethrown, so callers see a normal return.
            System.out.print("ZFile info: ");
            System.out.print("model1 = " + model.startIndex + ", ");
            System.out.print("model2 = " + model.endIndex + ", ");
            System.out.print("textureIndex1 = " + (model.getStart() == null ? "null" : "" + model.getStart().textureIndex) + ", ");
            System.out.print("textureIndex2 = " + (model.getEnd() == null ? "null" : "" + model.getEnd().textureIndex) + ", ");
            System.out.print("xCamPos1 = " + (model.getStart() == null ? "null" : "" + model.getStart().x) + ", ");
            System.out.print("yCamPos1 = " + (model.getStart() == null ? "null" : "" + model.getStart().y) + ", ");
            System.out.print("zCamPos1 = " + (model.getStart() == null ? "null" : "" + model.getStart().z) + ", ");
            System.out.print("xCamPos2 = " + (model.getEnd() == null ? "null" : "" + model.getEnd().x) + ", ");
            System.out.print("yCamPos2 = " + (model.getEnd() == null ? "null" : "" + model.getEnd().y) + ", ");
            System.out.print("zCamPos2 = " + (model.getEnd() == null ? "null" : "" + model.getEnd().z) + ", ");
            System.out.println();
            ImageCache.fail("zFileRender exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the start model's mesh from its vertex positions and texture
     * coordinates, loading its textures into the appearance cache.
     */
    private static void buildMesh(ModelLoader model) throws Exception {
        // The mesh gets its own vertex buffer holding positions, normals and one texture
        // coordinate set.
        VertexBuffer vertexBuffer = new VertexBuffer();
        // Positions are stored as signed bytes, three per vertex, so the scale set below maps
        // them into model space.
        VertexArray posArray = new VertexArray(model.getStart().vertexCount, 3, 1);
        byte[] posData = new byte[model.getStart().vertexCount * 3];
        for(int i = 0; i < model.getStart().vertexCount; i++)
            if(model.getStart().positionType == 1) {
                // Byte positions are copied unchanged.
                posData[3 * i + 0] = ((byte[]) model.getStart().posX)[i];
                posData[3 * i + 1] = ((byte[]) model.getStart().posY)[i];
                posData[3 * i + 2] = ((byte[]) model.getStart().posZ)[i];
            }else if(model.getStart().positionType == 2) {
                // Short positions keep 8 extra fractional bits, so dividing by 256 brings them
                // into byte range. For example 32767 / 256 = 127 and -32768 / 256 = -128.
                // Integer division truncates toward zero. If positionType is neither 1 nor 2, the
                // vertex is left at the origin.
                posData[3 * i + 0] = (byte) (((short[]) model.getStart().posX)[i] / 256);
                posData[3 * i + 1] = (byte) (((short[]) model.getStart().posY)[i] / 256);
                posData[3 * i + 2] = (byte) (((short[]) model.getStart().posZ)[i] / 256);
            }

        posArray.set(0, model.getStart().vertexCount, posData);
        // Equals 1/127, so a stored 127 maps to 1.0 and -128 to about -1.008. The same scale is
        // used for texture coordinates below.
        float scale = 0.007874016F;
        float[] bias = {
                0.0F, 0.0F, 0.0F
        };
        vertexBuffer.setPositions(posArray, scale, bias);
        // Every normal is the zero vector; a new byte array already holds zeros and the loop
        // writes them explicitly.
        VertexArray normalArray = new VertexArray(model.getStart().vertexCount, 3, 1);
        byte[] normalData = new byte[model.getStart().vertexCount * 3];
        for(int i = 0; i < model.getStart().vertexCount; i++) {
            normalData[3 * i + 0] = 0;
            normalData[3 * i + 1] = 0;
            normalData[3 * i + 2] = 0;
        }

        normalArray.set(0, model.getStart().vertexCount, normalData);
        vertexBuffer.setNormals(normalArray);
        // Sized by uvCount, which is read separately from vertexCount.
        VertexArray texCoordArray = new VertexArray(model.getStart().uvCount, 2, 1);
        byte[] texCoordData = new byte[model.getStart().uvCount * 2];
        for(int i = 0; i < model.getStart().uvCount; i++)
            if(model.getStart().uvType == 101) {
                // Unsigned bytes are read with 0xff, then mapped from 0..255 to 0..127. U of 255
                // gives 127, which the 1/127 scale turns into 1.0; V is flipped, so V of 255 gives
                // 0.
                texCoordData[2 * i + 0] = (byte) (int) (((float) (((byte[]) model.getStart().uvU)[i] & 0xff) / 255F) * 127F);
                texCoordData[2 * i + 1] = (byte) (int) ((1.0F - (float) (((byte[]) model.getStart().uvV)[i] & 0xff) / 255F) * 127F);
            }else if(model.getStart().uvType == 3) {
                // Float coordinates are multiplied by 127 and truncated; 0.5 gives 63, about 0.496
                // after scaling. Any other uvType leaves the coordinates at 0.
                texCoordData[2 * i + 0] = (byte) (int) (((float[]) model.getStart().uvU)[i] * 127F);
                texCoordData[2 * i + 1] = (byte) (int) ((1.0F - ((float[]) model.getStart().uvV)[i]) * 127F);
            }

        texCoordArray.set(0, model.getStart().uvCount, texCoordData);
        vertexBuffer.setTexCoords(0, texCoordArray, scale, bias);
        // Vertices are not shared: each group of three consecutive vertices forms its own strip of
        // length 3, which is one triangle. For example, 9 vertices give 3 strips with indices 0 to
        // 8.
        int[] indices = new int[model.getStart().vertexCount];
        int[] stripLen = new int[model.getStart().vertexCount / 3];
        for(int i = 0; i < model.getStart().vertexCount / 3; i++) {
            indices[3 * i + 0] = 3 * i + 0;
            indices[3 * i + 1] = 3 * i + 1;
            indices[3 * i + 2] = 3 * i + 2;
            stripLen[i] = 3;
        }

        TriangleStripArray triangleArray = new TriangleStripArray(indices, stripLen);
        // Loads only textures not already cached by path. The first failure is reported and ends
        // the loop, so later names are not tried.
        for(byte i = 0; i < model.getStart().textureNames.size; i++) {
            String texturePath = "";
            try {
                texturePath = (String) ((Object[]) model.getStart().textureNames.values)[i];
                Appearance app = (Appearance) World.appearances.get(texturePath);
                if(app == null){
                    app = new Appearance();
                    app.setMaterial(null);
                    Image img = ImageCache.loadImage("textures/" + texturePath, true);
                    Image2D textureImage = new Image2D(100, img);
                    app.setTexture(0, new Texture2D(textureImage));
                    World.appearances.put(texturePath, app);
                    // Set only when an image is newly loaded, so it holds the width of the last
                    // texture loaded here and is unchanged when every texture was already cached.
                    model.getStart().textureWidth = img.getWidth();
                }
            }catch(Exception e) {
                e.printStackTrace();
                ImageCache.fail(texturePath + ".png" + " texture load failed");
                break;
            }
        }

        // Looked up after loading, so the mesh uses the appearance for textureIndex even if that
        // texture was loaded earlier by another model.
        Appearance appearance = (Appearance) World.appearances.get(((Object[]) model.getStart().textureNames.values)[model.getStart().textureIndex]);
        Mesh mesh = new Mesh(vertexBuffer, triangleArray, appearance);
        // Once this key is stored, meshes.size is no longer 0, so prepare and renderFrame skip
        // rebuilding.
        model.getStart().meshes.putObjectValue(10, mesh);
    }

    /**
     * Populates the morph cache of the start model for the current end model.
     * <br>
     * With a morph count of -1 a single blend mesh is updated for the current
     * progress; with a positive count the intermediate meshes are built once.
     */
    private static void buildMorphLevels(ModelLoader model) throws Exception {
        Mesh2 startMesh = model.getStart();
        Mesh2 endMesh = model.getEnd();
        MultiTypeMap morphCache = (MultiTypeMap) startMesh.morphs.getValueObject(endMesh.id);
        
        // A cache that already exists with zero or more levels is complete, so the method returns;
        // in blend mode it falls through to refresh positions.
        if(morphCache == null) {
            morphCache = new MultiTypeMap((byte) 1, (byte) 5, 1);
            startMesh.morphs.putObjectValue(endMesh.id, morphCache);
        }else if(startMesh.morphCount > -1) return;
        
        float scale = 0.007874016F;
        float[] bias = {
                0.0F, 0.0F, 0.0F
        };
        // Requires buildMesh to have run, since the shared buffers and appearance come from this
        // mesh.
        Mesh baseMesh = (Mesh) startMesh.meshes.getValueObject(10);
        if(startMesh.morphCount == -1) {
            // The first blend call builds a mesh with an empty position array, sharing normals,
            // texture coordinates, indices and appearance with the base mesh.
            if(morphCache.size == 0) {
                VertexArray positionArray = new VertexArray(startMesh.vertexCount, 3, 1);
                VertexBuffer vertexBuffer = new VertexBuffer();
                vertexBuffer.setPositions(positionArray, scale, bias);
                vertexBuffer.setNormals(baseMesh.getVertexBuffer().getNormals());
                vertexBuffer.setTexCoords(0, baseMesh.getVertexBuffer().getTexCoords(0, null), scale, bias);
                morphCache.putObjectValue(10, new Mesh(vertexBuffer, baseMesh.getIndexBuffer(0), baseMesh.getAppearance(0)));
            }
            Mesh blendMesh = (Mesh) morphCache.getValueObject(10);
            VertexBuffer vertexBuffer = blendMesh.getVertexBuffer();
            VertexArray morphPosArray = vertexBuffer.getPositions(null);
            // A fresh zeroed array each call, so a pair of position types not handled below leaves
            // those vertices at the origin.
            byte[] morphPosData = new byte[startMesh.vertexCount * 3];
            for(int i = 0; i < startMesh.vertexCount; i++)
                if(startMesh.positionType == 1) {
                    if(endMesh.positionType == 1) {
                        // Byte positions are multiplied by 256 to match the short format,
                        // interpolated, then divided by 256 and truncated toward zero. Start 10
                        // and end 30 at progress 0.25 give 2560 + 0.25 * 5120 = 3840, which
                        // becomes 15; -640 becomes -2.5, which truncates to -2.
                        float diffX = (float) (((byte[]) endMesh.posX)[i] * 256) - (float) (((byte[]) startMesh.posX)[i] * 256);
                        morphPosData[3 * i + 0] = (byte) (int) (((float) (((byte[]) startMesh.posX)[i] * 256) + model.progress * diffX) / 256F);
                        float diffY = (float) (((byte[]) endMesh.posY)[i] * 256) - (float) (((byte[]) startMesh.posY)[i] * 256);
                        morphPosData[3 * i + 1] = (byte) (int) (((float) (((byte[]) startMesh.posY)[i] * 256) + model.progress * diffY) / 256F);
                        float diffZ = (float) (((byte[]) endMesh.posZ)[i] * 256) - (float) (((byte[]) startMesh.posZ)[i] * 256);
                        morphPosData[3 * i + 2] = (byte) (int) (((float) (((byte[]) startMesh.posZ)[i] * 256) + model.progress * diffZ) / 256F);
                    }else if(endMesh.positionType == 2) {
                        // Mixed types: start byte 10 becomes 2560, and an end short of 5000 at
                        // progress 0.5 gives 2560 + 1220 = 3780, which becomes 14.
                        float diffX = (float) ((short[]) endMesh.posX)[i] - (float) (((byte[]) startMesh.posX)[i] * 256);
                        morphPosData[3 * i + 0] = (byte) (int) (((float) (((byte[]) startMesh.posX)[i] * 256) + model.progress * diffX) / 256F);
                        float diffY = (float) ((short[]) endMesh.posY)[i] - (float) (((byte[]) startMesh.posY)[i] * 256);
                        morphPosData[3 * i + 1] = (byte) (int) (((float) (((byte[]) startMesh.posY)[i] * 256) + model.progress * diffY) / 256F);
                        float diffZ = (float) ((short[]) endMesh.posZ)[i] - (float) (((byte[]) startMesh.posZ)[i] * 256);
                        morphPosData[3 * i + 2] = (byte) (int) (((float) (((byte[]) startMesh.posZ)[i] * 256) + model.progress * diffZ) / 256F);
                    }
                }else if(startMesh.positionType == 2) if(endMesh.positionType == 1) {
                    // A short start position is already in 1/256 units, so only the byte end value
                    // is multiplied by 256.
                    float diffX = (float) (((byte[]) endMesh.posX)[i] * 256) - (float) ((short[]) startMesh.posX)[i];
                    morphPosData[3 * i + 0] = (byte) (int) (((float) ((short[]) startMesh.posX)[i] + model.progress * diffX) / 256F);
                    float diffY = (float) (((byte[]) endMesh.posY)[i] * 256) - (float) ((short[]) startMesh.posY)[i];
                    morphPosData[3 * i + 1] = (byte) (int) (((float) ((short[]) startMesh.posY)[i] + model.progress * diffY) / 256F);
                    float diffZ = (float) (((byte[]) endMesh.posZ)[i] * 256) - (float) ((short[]) startMesh.posZ)[i];
                    morphPosData[3 * i + 2] = (byte) (int) (((float) ((short[]) startMesh.posZ)[i] + model.progress * diffZ) / 256F);
                }else if(endMesh.positionType == 2) {
                    float diffX = (float) ((short[]) endMesh.posX)[i] - (float) ((short[]) startMesh.posX)[i];
                    morphPosData[3 * i + 0] = (byte) (int) (((float) ((short[]) startMesh.posX)[i] + model.progress * diffX) / 256F);
                    float diffY = (float) ((short[]) endMesh.posY)[i] - (float) ((short[]) startMesh.posY)[i];
                    morphPosData[3 * i + 1] = (byte) (int) (((float) ((short[]) startMesh.posY)[i] + model.progress * diffY) / 256F);
                    float diffZ = (float) ((short[]) endMesh.posZ)[i] - (float) ((short[]) startMesh.posZ)[i];
                    morphPosData[3 * i + 2] = (byte) (int) (((float) ((short[]) startMesh.posZ)[i] + model.progress * diffZ) / 256F);
                }

            // Overwrites positions in place, so renderFrame draws the same mesh object each frame
            // with updated vertices.
            morphPosArray.set(0, startMesh.vertexCount, morphPosData);
            return;
        }
        
        // Levels are evenly spaced in time; with morphCount 3 they are 0.25, 0.5 and 0.75, stored
        // at keys 1, 2 and 3. A count of 0 builds nothing and leaves an empty cache.
        if(startMesh.morphCount > 0) for(byte i = 1; i <= startMesh.morphCount; i++) {
            float morphTime = 1.0F / (float) (startMesh.morphCount + 1) * (float) i;
            byte[] morphPosData = new byte[startMesh.vertexCount * 3];
            for(int j = 0; j < startMesh.vertexCount; j++)
                if(startMesh.positionType == 1) {
                    if(endMesh.positionType == 1) {
                        float diffX = (float) (((byte[]) endMesh.posX)[j] * 256) - (float) (((byte[]) startMesh.posX)[j] * 256);
                        morphPosData[3 * j + 0] = (byte) (int) (((float) (((byte[]) startMesh.posX)[j] * 256) + morphTime * diffX) / 256F);
                        float diffY = (float) (((byte[]) endMesh.posY)[j] * 256) - (float) (((byte[]) startMesh.posY)[j] * 256);
                        morphPosData[3 * j + 1] = (byte) (int) (((float) (((byte[]) startMesh.posY)[j] * 256) + morphTime * diffY) / 256F);
                        float diffZ = (float) (((byte[]) endMesh.posZ)[j] * 256) - (float) (((byte[]) startMesh.posZ)[j] * 256);
                        morphPosData[3 * j + 2] = (byte) (int) (((float) (((byte[]) startMesh.posZ)[j] * 256) + morphTime * diffZ) / 256F);
                    }else if(endMesh.positionType == 2) {
                        float diffX = (float) ((short[]) endMesh.posX)[j] - (float) (((byte[]) startMesh.posX)[j] * 256);
                        morphPosData[3 * j + 0] = (byte) (int) (((float) (((byte[]) startMesh.posX)[j] * 256) + morphTime * diffX) / 256F);
                        float diffY = (float) ((short[]) endMesh.posY)[j] - (float) (((byte[]) startMesh.posY)[j] * 256);
                        morphPosData[3 * j + 1] = (byte) (int) (((float) (((byte[]) startMesh.posY)[j] * 256) + morphTime * diffY) / 256F);
                        float diffZ = (float) ((short[]) endMesh.posZ)[j] - (float) (((byte[]) startMesh.posZ)[j] * 256);
                        morphPosData[3 * j + 2] = (byte) (int) (((float) (((byte[]) startMesh.posZ)[j] * 256) + morphTime * diffZ) / 256F);
                    }
                }else if(startMesh.positionType == 2) if(endMesh.positionType == 1) {
                    float diffX = (float) (((byte[]) endMesh.posX)[j] * 256) - (float) ((short[]) startMesh.posX)[j];
                    morphPosData[3 * j + 0] = (byte) (int) (((float) ((short[]) startMesh.posX)[j] + morphTime * diffX) / 256F);
                    float diffY = (float) (((byte[]) endMesh.posY)[j] * 256) - (float) ((short[]) startMesh.posY)[j];
                    morphPosData[3 * j + 1] = (byte) (int) (((float) ((short[]) startMesh.posY)[j] + morphTime * diffY) / 256F);
                    float diffZ = (float) (((byte[]) endMesh.posZ)[j] * 256) - (float) ((short[]) startMesh.posZ)[j];
                    morphPosData[3 * j + 2] = (byte) (int) (((float) ((short[]) startMesh.posZ)[j] + morphTime * diffZ) / 256F);
                }else if(endMesh.positionType == 2) {
                    float diffX = (float) ((short[]) endMesh.posX)[j] - (float) ((short[]) startMesh.posX)[j];
                    morphPosData[3 * j + 0] = (byte) (int) (((float) ((short[]) startMesh.posX)[j] + morphTime * diffX) / 256F);
                    float diffY = (float) ((short[]) endMesh.posY)[j] - (float) ((short[]) startMesh.posY)[j];
                    morphPosData[3 * j + 1] = (byte) (int) (((float) ((short[]) startMesh.posY)[j] + morphTime * diffY) / 256F);
                    float diffZ = (float) ((short[]) endMesh.posZ)[j] - (float) ((short[]) startMesh.posZ)[j];
                    morphPosData[3 * j + 2] = (byte) (int) (((float) ((short[]) startMesh.posZ)[j] + morphTime * diffZ) / 256F);
                }

            // Each level gets its own position array and vertex buffer; normals, texture
            // coordinates, indices and appearance are shared with the base mesh.
            VertexArray morphPosArray = new VertexArray(startMesh.vertexCount, 3, 1);
            morphPosArray.set(0, startMesh.vertexCount, morphPosData);
            VertexBuffer morphVertexBuffer = new VertexBuffer();
            morphVertexBuffer.setPositions(morphPosArray, scale, bias);
            morphVertexBuffer.setNormals(baseMesh.getVertexBuffer().getNormals());
            morphVertexBuffer.setTexCoords(0, baseMesh.getVertexBuffer().getTexCoords(0, null), scale, bias);
            // The key equals the level number, matching the morphIndex that renderFrame computes.
            morphCache.putObjectValue(i, new Mesh(morphVertexBuffer, baseMesh.getIndexBuffer(0), baseMesh.getAppearance(0)));
        }
    }
}
